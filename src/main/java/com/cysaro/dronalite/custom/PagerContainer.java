/*
 * Frame layout wrapping a ViewPager, its first child, so that pages next to the selected one stay
 * visible. Touches anywhere on the container are shifted to look as if they started at its centre
 * and are passed to the pager. The page-change callbacks track whether the pager is scrolling and
 * redraw the container while it is, so the unclipped side pages repaint.
 */
package com.cysaro.dronalite.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.AppUtils;

public class PagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	public ViewPager viewPager;
    boolean scrolling = false;

    private Point center = new Point();
    private Point touchOrigin = new Point();

    public PagerContainer(Context context) {
        super(context);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PagerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
	private void init() {
        //Disable clipping of children so non-selected pages are visible
        setClipChildren(false);

        // setLayerType exists only from API 11, hence the version check and the NewApi
        // suppression.
        if (AppUtils.getSdkVersion() >= 11) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onFinishInflate() {
        try {
            // Any failure, such as a missing child or a first child that is not a ViewPager,
            // becomes an IllegalStateException, so the layout must declare the ViewPager first.
            viewPager = (ViewPager) this.getChildAt(0);

            viewPager.addOnPageChangeListener(this);
        } catch (Exception e) {
            throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // centre is half the size, e.g. 600x300 gives (300,150), and is the point that touches are
        // moved to.
        center.x = w / 2;
        center.y = h / 2 ;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOrigin.x = (int) ev.getX();
                touchOrigin.y = (int) ev.getY();
                break;
            default:
                break;
        }

        // Every event of a gesture gets the same shift, centre minus the down point, e.g. down at
        // (50,100) with centre (300,150) shifts by (250,50), so moves keep their relative motion.
        ev.offsetLocation(center.x - touchOrigin.x, center.y - touchOrigin.y);

        return viewPager.dispatchTouchEvent(ev);
    }

	@Override
	public final void onPageSelected(int position) {

	}

	@Override
	public final void onPageScrollStateChanged(int state) {
        // 0 is the idle scroll state
        scrolling = state != 0;
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Redrawing the container keeps the side pages, drawn outside the pager's bounds, in step
        // with the scroll.
        if (scrolling) invalidate();
	}

}
