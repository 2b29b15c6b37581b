/*
 * Saves the proxy toggle and shows or hides the proxy entry form to match. Each change first
 * writes "true" or "false" into proxy_settings for the controller's deviceId. It then sets the
 * three proxy detail rows held by the controller to the same visibility.
 */
package unnamed;

import android.view.View;
import android.widget.CompoundButton;

public final class ProxyToggleListener implements CompoundButton.OnCheckedChangeListener {

	final SettingsController controller;

	public ProxyToggleListener(SettingsController controller) {

		this.controller = controller;
	}

	@Override
	public final void onCheckedChanged(final CompoundButton buttonView,
			final boolean checked) {

		DBManager.getInstance().updateStringColumn(
				controller.deviceId, String.valueOf(checked), "settings_table",
				"proxy_settings", "device_id");

		// GONE rather than INVISIBLE, so the hidden rows also give up their layout space.
		if (checked) {
			controller.proxyDetailsRowOne.setVisibility(View.VISIBLE);
			controller.proxyDetailsRowTwo.setVisibility(View.VISIBLE);
			controller.proxyDetailsRowThree.setVisibility(View.VISIBLE);
		} else {
			controller.proxyDetailsRowOne.setVisibility(View.GONE);
			controller.proxyDetailsRowTwo.setVisibility(View.GONE);
			controller.proxyDetailsRowThree.setVisibility(View.GONE);
		}
	}
}
