/*
 * Maps image ids to soft-referenced bitmaps; ImageLoader reads it and ImageLoadTask fills it.
 */
package unnamed;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class SoftBitmapCache {
    HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<>();
}
