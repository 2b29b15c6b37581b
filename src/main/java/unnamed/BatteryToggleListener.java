/*
 * Saves the battery-percent toggle. Each checked change writes "true" or "false" as text into the
 * battery_percent_settings column of this device's settings_table row, which is matched by
 * device_id.
 */
package unnamed;

import android.widget.CompoundButton;

public final class BatteryToggleListener implements CompoundButton.OnCheckedChangeListener {

	final SettingsController controller;
	
	public BatteryToggleListener(SettingsController controller) {

		this.controller = controller;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton button,
			final boolean checked) {

		DBManager.getInstance().updateStringColumn(
				controller.deviceId, String.valueOf(checked), "settings_table",
				"battery_percent_settings", "device_id");
	}
}
