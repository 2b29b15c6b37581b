/*
 * Chooses a cache directory: a LazyList folder on external storage when that storage is mounted,
 * otherwise the app's internal cache directory, and creates it if it does not exist.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class ImageCacheDir {

    private File cacheDir;

    public ImageCacheDir(Context context) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cacheDir = new File(Environment.getExternalStorageDirectory(), "LazyList");
        } else {
            cacheDir = context.getCacheDir();
        }
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
}
