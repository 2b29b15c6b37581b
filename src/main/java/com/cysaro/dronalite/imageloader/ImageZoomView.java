package com.cysaro.dronalite.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import unnamed.ImageLoader;

/**
 * Image view that fits its image to the view and lets the user zoom it with two fingers (up to
 * maxZoom times the fitted size), pan the zoomed image, and double-tap to zoom in or back out. A
 * single tap still reaches the view's click listener. As an image loader listener it shows the
 * loaded bitmap.
 */
public class ImageZoomView extends ImageView implements ImageLoader.ImageLoadListener {

    /** Largest zoom, as a multiple of the fitted size. */
    public float maxZoom = 3f;

    private static final float MIN_ZOOM = 1f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private float zoom = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public ImageZoomView(Context context) {
        super(context);
        init(context);
    }

    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageZoomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (zoom > MIN_ZOOM) {
                    zoomBy(MIN_ZOOM / zoom, e.getX(), e.getY());
                } else {
                    zoomBy(Math.min(2f, maxZoom) / zoom, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > MIN_ZOOM) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onImageLoaded(Bitmap bm, String id) {
        // A failed load (null) keeps the current image.
        if (bm != null) {
            setImageBitmap(bm);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor sets an XML image before this view's fields exist.
        if (zoomMatrix != null) {
            resetZoom();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // While zoomed, a pager or scroll parent must not take the drag away from the pan.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > MIN_ZOOM);
        }
        return true;
    }

    /** Fits the image inside the view, centred, and clears any zoom. */
    private void resetZoom() {
        Drawable d = getDrawable();
        zoom = MIN_ZOOM;
        zoomMatrix.reset();
        baseMatrix.reset();
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            applyMatrix();
            return;
        }
        RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth(), getHeight());
        baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        applyMatrix();
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        float target = Math.max(MIN_ZOOM, Math.min(maxZoom, zoom * factor));
        float applied = target / zoom;
        zoom = target;
        zoomMatrix.postScale(applied, applied, focusX, focusY);
        if (zoom == MIN_ZOOM) {
            zoomMatrix.reset();
        }
        applyMatrix();
    }

    /** Combines fit and zoom, keeping the image edges from moving inside the view. */
    private void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            drawMatrix.mapRect(rect);
            float dx = 0, dy = 0;
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            zoomMatrix.postTranslate(dx, dy);
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
