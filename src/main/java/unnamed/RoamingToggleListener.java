/*
 * Saves the roaming toggle and tells the controller's observers when the device is offline.
 */
package unnamed;

import android.widget.CompoundButton;

public final class RoamingToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingsController controller;
	
	public RoamingToggleListener(SettingsController controller) {

		this.controller = controller;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean checked) {
		DBManager.getInstance().updateStringColumn(
				controller.deviceId, String.valueOf(checked), "settings_table",
				"roaming_settings", "device_id");

		// Observable only delivers to observers while its changed flag is set. notifyObservers
		// clears the flag again, so when the device is online the flag stays set.
		controller.setChanged();
		if (controller.hasChanged()) {
			if (!AppUtils.isOnline(controller.activity)) {
				// Observers receive Boolean true as the argument.
				controller.notifyObservers(true);
			}
		}
	}
}
