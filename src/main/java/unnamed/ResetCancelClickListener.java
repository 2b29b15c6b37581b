/*
 * Click handler for the reset dialog's secondary button. It only closes the dialog, so nothing is
 * deleted and the form is left as it was.
 */
package unnamed;

import android.view.View;

final class ResetCancelClickListener implements android.view.View.OnClickListener {
	
	final SettingsController controller;
	final MessageDialog dialog;
	
	ResetCancelClickListener(SettingsController controller, MessageDialog dialog) {
		this.controller = controller;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
