/*
 * Dialog with the platform dialog theme whose layout sections are public fields for callers to
 * set.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Dialog exposing its layout sections, dismissed on back press
 */
public final class BaseLayoutDialog extends Dialog {
	public Context context;
	public RelativeLayout topBar;
	public RelativeLayout okLayout;
	public RelativeLayout closeSection;
	public RelativeLayout commentsLayout;

	public BaseLayoutDialog(Context context) {
		super(context, android.R.style.Theme_Dialog);
		this.context = context;
	}

	@Override
	public final void onBackPressed() {
		// Dismissing first closes the dialog on back press even if it was made non-cancelable.
		this.dismiss();
		super.onBackPressed();
	}

}
