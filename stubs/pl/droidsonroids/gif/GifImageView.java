// Stands in for android-gif-drawable's GifImageView (pl.droidsonroids.gif), whose drawables decode in native code that cannot load here; the app only uses it as an ImageView inflated from layouts.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
