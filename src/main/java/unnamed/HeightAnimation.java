package unnamed;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

/**
 * @file HeightAnimation.java
 * @description Animation that expands or collapses the height of a view
 */
public final class HeightAnimation extends Animation {
	/**
	 * Read from the view in the constructor. Callers may overwrite it before the animation starts.
	 */
	public int originalHeight;
	private View target;
	private RelativeLayout.LayoutParams layoutParams;
	private int animationType;

	/**
	 * @param view Layout
	 * @param duration Duration
	 * @param type 0 - Expand the view, any other value - Collapse the view
     */
	public HeightAnimation(View view, int duration, int type) {
		setDuration(duration);
		target = view;
		originalHeight = target.getHeight();
		layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		animationType = type;

		/* Set initial height based on view size to be expanded */
		if (animationType == 0)
			layoutParams.height = 0;
		else
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

		view.setVisibility(View.VISIBLE);
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		super.applyTransformation(interpolatedTime, t);

		/* Calculate parameters for view animation */
		if (interpolatedTime < 1.0f) {
			if (animationType == 0) {
				layoutParams.height = (int) (originalHeight * interpolatedTime);
			} else {
				layoutParams.height = (int) (originalHeight * (1 - interpolatedTime));
			}
			target.requestLayout();
		} else {
			// On finishing, expand returns to WRAP_CONTENT rather than a fixed height. Collapse
			// hides the view and leaves its last height.
			if (animationType == 0) {
				layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
				target.requestLayout();
			} else {
				target.setVisibility(View.GONE);
			}

		}
	}
}
