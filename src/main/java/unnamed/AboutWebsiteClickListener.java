/*
 * Click handler for a dialog's primary button: it builds an ACTION_VIEW intent from the url field,
 * starts it through the controller's activity, and then closes the dialog.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class AboutWebsiteClickListener implements android.view.View.OnClickListener {
	
	final SettingsController controller;
	final String url;
	final MessageDialog dialog;
	
	AboutWebsiteClickListener(SettingsController controller, MessageDialog dialog) {
		this.url = null;
		this.controller = controller;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {

		Intent browserIntent = new Intent(
				Intent.ACTION_VIEW, Uri.parse(url));
		controller.activity.startActivity(browserIntent);
		dialog.dismiss();
	}
}
