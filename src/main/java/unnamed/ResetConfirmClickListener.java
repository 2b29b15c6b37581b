/*
 * Confirms the factory reset. It deletes the stored settings and puts the form back to its default
 * values.
 */
package unnamed;

import android.view.View;

import com.cysaro.mondelez.R;

final class ResetConfirmClickListener implements android.view.View.OnClickListener {
	
	final SettingsController controller;
	final MessageDialog dialog;
	
	ResetConfirmClickListener(SettingsController controller, MessageDialog dialog) {
		this.controller = controller;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {

		// The dialog is closed before the delete, so it is gone even while the form is being
		// reset.
		dialog.dismiss();
		DBManager.getInstance().deleteSettings();

		// Restore the default values shown in the form

		controller.proxyAddressText.setText("");
		controller.proxyPortText.setText("");
		controller.securityToggle.setChecked(false);
		// Any toggle listeners still attached fire on each setChecked that changes state. So this
		// turning off the proxy can write the value back to the database and hide the proxy rows.
		controller.proxyToggle.setChecked(false);
		controller.wifiToggle.setChecked(false);
		controller.soundToggle.setChecked(true);
		controller.roamingToggle.setChecked(true);
		controller.vibrateToggle.setChecked(true);
		// Index 3 is the default refresh position. It is the same "3" that SettingsController
		// passes to saveSettings when it creates a missing row.
		controller.refreshSpinner.setSelection(3);
		controller.batteryToggle.setChecked(true);

		AppUtils.handleNotification(
				controller.activity,
				controller.activity.getResources().getString(
						R.string.systemmessage),
				controller.activity.getResources().getString(
						R.string.default_settings_reset),
				11,
				0, true, "");
	}
}
