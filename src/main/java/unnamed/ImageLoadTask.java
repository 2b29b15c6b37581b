/*
 * Loads one image off the UI thread for ImageLoader and reports back on the UI thread.
 * doInBackground decodes the InfoImages passed in and resizes or rounds it according to its flags.
 * onPostExecute gives the bitmap to the request's listener if that listener is still reachable,
 * and caches it under the image id. When the image's index is the last one in the loader's current
 * slide list, it also records the completed download in the content map and the database. Both
 * completion and cancellation call onTaskCompleted, so the loader starts its next queued request.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.cysaro.dronalite.vo.ContentVO;
import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.InfoImages;

import java.lang.ref.SoftReference;

import org.json.JSONException;

@SuppressWarnings("rawtypes")
final class ImageLoadTask extends AsyncTask {

    private ImageLoader listener;
    private Context context;
    private InfoImages infoImages;

    public ImageLoadTask(final Context ctx, final ImageLoader listener) {
        context = ctx;
        this.listener = listener;
    }

    @Override
    protected final void onPreExecute() {

    }

    @SuppressWarnings("unchecked")
    @Override
    protected final Object doInBackground(final Object[] params) {
        // The loader passes exactly one InfoImages; it is kept in the field because onPostExecute
        // and onCancelled also need it.
        infoImages = ((InfoImages[]) params)[0];
        return decodeImage(infoImages);
    }

    @Override
    protected final void onPostExecute(final Object result) {
        Bitmap bm = (Bitmap) result;
        // The listener is held through a reference whose target may have been cleared; in that
        // case nothing is delivered and nothing is cached.
        if (infoImages.get_listener().get() != null) {
            ImageLoader.ImageLoadListener listenerWeakRef = (ImageLoader.ImageLoadListener) infoImages.get_listener()
                    .get();
            listenerWeakRef.onImageLoaded(bm, infoImages.getId());
            ImageLoader imageloader = listener;

            // A soft reference lets the bitmap be reclaimed under memory pressure; ImageLoader
            // then treats the cleared entry as a miss and loads the image again.
            imageloader.cache.bitmapCache.put(infoImages.getId(),
                    new SoftReference<>(bm));
        }

        DataVO dataObject = listener.currentData;
        // Example: with five slides, only the image at index 4 triggers the completion steps
        // below.
        if (dataObject != null && infoImages.getIndex() == (dataObject.get_slideList().size() - 1)) {
            String cid = dataObject.getCid();
            ContentVO info = AppState.getInstance().contentInfo;
            info.setMap(new ProxyConnector(context).onDownloadComplete(dataObject, info.getMap()));
            DBManager.getInstance();
            DBManager.updateData(cid, dataObject);
            DBManager.getInstance();
            AppUtils.createAckJson(DBManager.getUserId(AppState.getInstance().getDeviceId(context)), cid, "n").toString();
            Context context2 = context;
            if (AppUtils.isOnline(context2)) {
                try {
                    AppUtils.doNothing();
                } catch (JSONException e) {
                    AppUtils.logException(e, "", "");
                }
            }
        }
        // Must run on every completion; otherwise ImageLoader keeps pendingInfo set and never
        // starts another task.
        listener.onTaskCompleted();
    }

    @Override
    protected final void onCancelled() {
        // Cancellation skips onPostExecute, so onTaskCompleted is called here to keep the queue
        // moving; exceptions are caught and ignored.
        try {
            if (infoImages != null) {
                infoImages.get_listener().get();
            }

            listener.onTaskCompleted();
        } catch (Exception e) {
        }
    }

    private Bitmap decodeImage(final InfoImages infoImages) {

        Bitmap bitmap = null;
        try {
            bitmap = AppUtils.getImageBitmap(infoImages.getUrl(), infoImages.getId(),
                    context, infoImages.getTypeIndex(),
                    infoImages.getInnerFolder());
            /*
             * Something went wrong
			 */
            if (bitmap == null && infoImages.getDefaultid() != 0) {
                // Falls back to the request's default resource when loading returned null; a
                // default id of 0 means no fallback, which leaves bitmap null.
                bitmap = BitmapFactory.decodeResource(context.getResources(),
                        infoImages.getDefaultid());
                this.infoImages.get_listener().get();
            }
            if (bitmap != null) {

                // A target width of 0 means no resizing, so the image is used as loaded.
                if (infoImages.getWidth() != 0) {// fit in loaded image

                    if (!infoImages.isFitToHeight()) {

                        // Without expandIfSmallImage, an image narrower than the target is not
                        // enlarged; for example, a target of 300 with a bitmap 200 wide leaves the
                        // bitmap unchanged.
                        if (infoImages.isExpandIfsmallImage()
                                || infoImages.getWidth() <= bitmap.getWidth()) {

                            // The strict fit uses both target dimensions, while the loose fit also
                            // passes the type index to the resize.
                            if (!infoImages.isLooseFit()) {
                                bitmap = AppUtils.fitBitmapToScreen(bitmap,
                                        infoImages.getWidth(),
                                        infoImages.getHeight(),
                                        bitmap.getWidth(), bitmap.getHeight());
                            } else {
                                bitmap = AppUtils.resizeBitmapByType(bitmap,
                                        infoImages.getWidth(),
                                        infoImages.getHeight(),
                                        bitmap.getWidth(), bitmap.getHeight(),
                                        infoImages.getTypeIndex());
                            }
                        }
                    }

                    if (infoImages.isFitToHeight()) {
                        // this type index is shown as a circular image
                        if (infoImages.getTypeIndex() == 756) {
                            bitmap = AppUtils.resizeBitmapByType(bitmap,
                                    infoImages.getWidth(),
                                    infoImages.getHeight(), bitmap.getWidth(),
                                    bitmap.getHeight(),
                                    infoImages.getTypeIndex());
                            bitmap = AppUtils.makeCircularBitmap(bitmap);
                            // Returns early because the circular step at the end would otherwise
                            // round the image a second time.
                            return bitmap;
                        } else {
                            float dw = infoImages.getWidth();
                            float dh = infoImages.getHeight();
                            float sw = (float) bitmap.getWidth();
                            float sh = (float) bitmap.getHeight();
                            bitmap = AppUtils.scaleBitmapKeepAspect(bitmap, dw, dh, sw,
                                    sh);
                        }

                    }
                }
            }

            // Type 756 images that skipped the fit-to-height branch are made circular here,
            // including those with no target width.
            if (infoImages.getTypeIndex() == 756)
                bitmap = AppUtils.makeCircularBitmap(bitmap);

        } catch (Exception e) {
            AppUtils.logException(e, "", "");
        } catch (Error e) {
            AppUtils.logException(null, "", "");
        }

        return bitmap;
    }
}
