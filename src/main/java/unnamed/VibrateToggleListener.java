/*
 * Saves the vibrate toggle. Each checked change writes "true" or "false" as text into the
 * vibrate_settings column of this device's settings_table row.
 */
package unnamed;

import android.widget.CompoundButton;

public final class VibrateToggleListener implements CompoundButton.OnCheckedChangeListener{
	final SettingsController controller;
	
	public VibrateToggleListener(SettingsController controller) {

		this.controller = controller;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button,
			boolean checked) {

		DBManager.getInstance().updateStringColumn(
				controller.deviceId, String.valueOf(checked), "settings_table",
				"vibrate_settings", "device_id");
	}
}
