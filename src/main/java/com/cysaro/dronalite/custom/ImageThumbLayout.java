/*
 * Image view that shows a bitmap handed over by ImageLoader and opens ImageZoomActivity on a
 * single tap. Touch events reach the GestureDetector only once imagePath is set, and onSingleTapUp
 * starts the zoom screen only if that path names an existing file. onImageLoaded puts in the
 * bitmap and hides progressBar when one is set.
 */
package com.cysaro.dronalite.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.cysaro.dronalite.activities.ImageZoomActivity;

import java.io.File;

import unnamed.AppUtils;
import unnamed.ImageLoader;

public class ImageThumbLayout extends ImageView
        implements GestureDetector.OnGestureListener, ImageLoader.ImageLoadListener {

    private ProgressBar progressBar;
    private Context context;
    public String imagePath;
    GestureDetector gestureDetector;

    public ImageThumbLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Matrix scaling draws the bitmap through the view's image matrix, so the bitmap is not
        // fitted to the view unless a matrix is set.
        setScaleType(ImageView.ScaleType.MATRIX);
        this.context = context;
        try {
            // If creating the detector fails, the error is logged and gestureDetector stays null.
            gestureDetector = new GestureDetector(this);
        } catch (Exception ex) {
            AppUtils.logException(ex, "", "");
        }
    }

    public ImageThumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ImageThumbLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void onImageLoaded(Bitmap bm, final String imgid) {
        // A null bitmap keeps the current image but still hides the progress bar, so a failed load
        // still ends the loading indicator.
        if (bm != null) {
            try {
                setImageBitmap(bm);
            } catch (Exception ex) {
                AppUtils.logException(ex, "", "");
            }
        }
        if (progressBar != null) {
            progressBar.setVisibility(ProgressBar.GONE);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a path, touches never reach the detector, so no tap can open the zoom screen.
        if (imagePath != null) {
            gestureDetector.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown lets the detector keep tracking the gesture so it can report
        // a tap.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // imagePath is set here, since the detector only receives events once it is.
        if (new File(imagePath).exists()) {
            Intent i = new Intent(context, ImageZoomActivity.class);
            i.putExtra("path", imagePath);
            context.startActivity(i);
        }

        return false;
    }

}
