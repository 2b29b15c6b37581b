/*
 * Saves the popup toggle. Each checked change writes "true" or "false" as text into the
 * popup_settings column of the settings_table row whose device_id is the controller's deviceId.
 */
package unnamed;

import android.widget.CompoundButton;

public final class PopupToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final SettingsController controller;
	
	public PopupToggleListener(SettingsController controller) {

		this.controller = controller;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button,
			boolean checked) {

		DBManager.getInstance().updateStringColumn(
				controller.deviceId, String.valueOf(checked), "settings_table",
				"popup_settings", "device_id");
	}
}
