/*
 * Saves the wifi toggle and tells the controller's observers when the device is offline.
 */
package unnamed;

import android.widget.CompoundButton;

public final class WifiToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingsController controller;
	
	public WifiToggleListener(SettingsController controller) {

		this.controller = controller;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean checked) {
		DBManager.getInstance().updateStringColumn(
				controller.deviceId, String.valueOf(checked), "settings_table",
				"wifi_settings", "device_id");

		// The changed flag must be set before notifyObservers will deliver anything. When the
		// device is online, no notice is sent and the flag stays set.
		controller.setChanged();
		if (controller.hasChanged()) {
			if (!AppUtils.isOnline(controller.activity)) {
				controller.notifyObservers(true);
			}
		}
	}
}
