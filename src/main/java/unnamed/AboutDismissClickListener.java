/*
 * Click handler that closes the message dialog it was built with, changing no stored settings and
 * no form fields.
 */
package unnamed;

import android.view.View;

final class AboutDismissClickListener implements android.view.View.OnClickListener {
	
	final SettingsController controller;
	final MessageDialog dialog;
	
	AboutDismissClickListener(SettingsController controller, MessageDialog dialog) {
		this.controller = controller;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {

		dialog.dismiss();
	}
}
