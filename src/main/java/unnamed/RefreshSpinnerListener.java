/*
 * Stores the refresh spinner's selected position as the getcontent_time_settings value of this
 * device's settings row.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class RefreshSpinnerListener implements AdapterView.OnItemSelectedListener {
	
	final SettingsController controller;
	
	public RefreshSpinnerListener(SettingsController controller) {

		this.controller = controller;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View arg1,
			int arg2, long arg3) {

		// The stored index is read as an int and compared with position arg2, and a write happens
		// only when they differ. For example, a stored 3 with position 3 writes nothing, while
		// position 1 writes "1".
		if (DBManager.getInstance().getIntColumn(
				"getcontent_time_settings", "settings_table", controller.deviceId) != arg2) {

			DBManager.getInstance().updateStringColumn(
					controller.deviceId, String.valueOf(arg2),
					"settings_table", "getcontent_time_settings", "device_id");
		}
	}

	/**
	 * Clearing the selection keeps the stored value.
	 */
	@Override
	public final void onNothingSelected(AdapterView<?> arg0) {

	}
}
