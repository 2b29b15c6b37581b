package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

/**
 * Image span that aligns on the vertical center.
 */
class VerticalImageSpan extends DynamicDrawableSpan {
    /**
     * Vertical offset of the image within the text size.
     */
    private int verticalOffset;
    
    /**
     * Caches the returned Drawable.
     */
    private Drawable drawable;
    
    /**
     * Caches the Drawable that is drawn to the Canvas
     */
    private WeakReference<Drawable> cachedDrawable;
    
    /**
     * The Context.
     */
    private final Context context;
    
    /**
     * The resource id.
     */
    private final int resourceId;
    
    /**
     * The image size.
     */
    private final int size;
    
    /**
     * The image height.
     */
    private int height;
    
    /**
     * The image width.
     */
    private int width;
    
    /**
     * The text size.
     */
    private final int textSize;
    
    /**
     * Initializes a new VerticalImageSpan.
     * @param context The Context.
     * @param resourceId The resource id.
     * @param size The image size. 
     * @param textSize The text size used for alignment.
     */
    public VerticalImageSpan(Context context, int resourceId, int size, int textSize) {
        super(DynamicDrawableSpan.ALIGN_BASELINE);
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
        this.height = this.size;
        this.width = this.size;
        this.textSize = textSize;
     }

    /* (non-Javadoc)
     * @see android.text.style.DynamicDrawableSpan#getDrawable()
     */
    @Override
    public Drawable getDrawable() {
        if (this.drawable == null)
        {
            try
            {
                this.drawable = this.context.getResources().getDrawable(this.resourceId);
                this.height = this.size;
                this.width = this.height * this.drawable.getIntrinsicWidth() / this.drawable.getIntrinsicHeight();
                
                // center the image vertically within the text size
                this.verticalOffset = (this.textSize - this.height) / 2;
                    
                this.drawable.setBounds(0 , this.verticalOffset, this.width, this.verticalOffset + this.height);
            }
            catch(Exception ex){
            }
        }
        return this.drawable;
    }

    /* (non-Javadoc)
     * @see android.text.style.DynamicDrawableSpan#draw(android.graphics.Canvas, java.lang.CharSequence, int, int, float, int, int, int, android.graphics.Paint)
     */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        if (this.cachedDrawable == null || this.cachedDrawable.get() == null)
        {
            this.cachedDrawable = new WeakReference<Drawable>(getDrawable());
        }
        
        Drawable bmpdr = this.cachedDrawable.get();
        canvas.save();

        int transY = bottom - bmpdr.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY = (bottom - top) / 2
                + top
                - (bmpdr.getBounds().bottom - bmpdr.getBounds().top) / 2
                - this.verticalOffset;
        }

        canvas.translate(x, transY);
        bmpdr.draw(canvas);
        canvas.restore();
    }
}
