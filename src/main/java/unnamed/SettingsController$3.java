package unnamed;

import android.view.View;

/**
 * Secondary button of the "about" variant. Closes the dialog and changes no setting.
 */
final class SettingsController$3 implements android.view.View.OnClickListener {
	
	final SettingsController controller;
	final MessageDialog dialog;
	
	SettingsController$3(SettingsController controller, MessageDialog dialog) {
		this.controller = controller;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {

		dialog.dismiss();
	}
}
