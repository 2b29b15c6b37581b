/*
 * Holds the parts of an image loader: an in-memory cache, a cache directory created on
 * construction, a weak map from image views to strings, a pool of five threads, a Handler and a
 * default profile image resource. The Handler binds to the looper of the thread that constructs
 * the manager, so that thread must have a Looper.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.widget.ImageView;

import com.cysaro.mondelez.R;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoaderManager {
    MemoryCache memCache = new MemoryCache();
    ImageCacheDir fileCache;
    private Map<ImageView, String> imageViews =
            Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executorService;
    Handler handler = new Handler();
    final int defaultImageResId = R.drawable.default_profile;

    public ImageLoaderManager(Context context) {
        fileCache = new ImageCacheDir(context);
        executorService = Executors.newFixedThreadPool(5);
    }
}
