/*
 * Click handler for a MessageDialog button that closes the dialog and leaves the upload untouched.
 */
package unnamed;

import android.view.View;

final class UploadDismissClickListener implements View.OnClickListener {
	final UploadsScreen screen;
	final MessageDialog dialog;

	UploadDismissClickListener(UploadsScreen screen, MessageDialog dialog) {
		this.screen = screen;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
