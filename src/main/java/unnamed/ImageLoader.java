/*
 * Loads bitmaps for listeners, one request at a time. loadImage answers at once from the soft
 * cache when it can. Otherwise it queues one request per listener in a weak map and starts a task
 * if none is running. pendingInfo marks a task in flight; each ImageLoadTask calls onTaskCompleted
 * when it finishes or is cancelled, which clears that mark and starts the next queued request.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.InfoImages;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public final class ImageLoader {

    /**
     * Read by ImageLoadTask to tell when the last slide image has loaded.
     */
    public DataVO currentData;
    SoftBitmapCache cache;
    private ImageLoadTask currentTask;
    private InfoImages pendingInfo;
    /**
     * Weak keys drop a queued request once its listener is no longer referenced anywhere else.
     */
    private Map<ImageLoadListener, InfoImages> pendingListeners = Collections.synchronizedMap(new WeakHashMap<ImageLoadListener, InfoImages>());
    private Context context;

    public ImageLoader(Context ctx) {
        cache = new SoftBitmapCache();
        context = ctx;
    }

    public final void loadImage(final ImageLoadListener listener, final String id,
                                final String url, final int height, final int width,
                                final int typeIndex, final boolean fitTowidth, final int defaultId,
                                final boolean expandIfSmallImage) {
        // Shorthand with fitToHeight false and no inner folder.
        loadImage(listener, id, url, height, width, typeIndex, fitTowidth, defaultId,
                expandIfSmallImage, false, "");
    }

    public final void loadImage(final ImageLoadListener listener, final String id,
                                final String url, final int height, final int width,
                                final int typeIndex, boolean fitTowidth, final int defaultId,
                                final boolean expandIfSmallImage, final boolean fitToHeight,
                                String insideFolder) {
        Bitmap bitmap = cache.bitmapCache.containsKey(id) ? (Bitmap) cache.bitmapCache.get(id).get() : null;
        // An empty id is never queued; the listener gets the cached bitmap at once, which is null
        // unless something was cached under the empty id.
        if (bitmap == null && !id.equals("")) {
            InfoImages infoImages = new InfoImages(listener, id, url, 0, height,
                    width, typeIndex, fitTowidth, defaultId, expandIfSmallImage, fitToHeight,
                    insideFolder);
            // A listener that already has a request queued keeps that one, and this newer request
            // is dropped; startNextTask still runs.
            if (!pendingListeners.containsKey(listener)) {
                pendingListeners.put(listener, infoImages);
            }
            startNextTask();
        } else {
            listener.onImageLoaded(bitmap, id);
        }
    }

    public final void cancelAll() {
        pendingListeners.clear();
        if (currentTask != null) {
            // A cancelled task reports through onCancelled, which calls onTaskCompleted and then
            // finds the queue empty after the clear above.
            currentTask.cancel(true);
        }
    }

    public final void clearCache() {
        synchronized (cache.bitmapCache) {
            cache.bitmapCache.clear();
        }
    }

    private synchronized void startNextTask() {
        // Only one task runs at a time; pendingInfo stays set until onTaskCompleted clears it.
        if (pendingInfo == null) {
            synchronized (pendingListeners) {
                // Iterating a view of a synchronized map requires the map's own lock, held by the
                // enclosing block. The first key in hash order is taken, so requests do not run in
                // the order they were made.
                Iterator<ImageLoadListener> iter = pendingListeners.keySet().iterator();
                if (iter.hasNext()) {
                    ImageLoadListener curr = iter.next();
                    pendingInfo = pendingListeners.remove(curr);
                    currentTask = (ImageLoadTask) new ImageLoadTask(context, this)
                            .execute(new InfoImages[]{pendingInfo});
                }
            }
        }
    }

    public final void onTaskCompleted() {
        currentTask = null;
        pendingInfo = null;
        startNextTask();
    }

    public interface ImageLoadListener {
        void onImageLoaded(final Bitmap bmp, final String args);
    }
}
