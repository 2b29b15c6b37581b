/*
 * Click handler for a MessageDialog button that deletes one upload through
 * UploadsScreen.deleteUpload, whose screen type picks the table and list, then closes the dialog.
 */
package unnamed;

import android.view.View;

import com.cysaro.dronalite.vo.UploadedVO;

final class UploadDeleteClickListener implements View.OnClickListener {
	final UploadsScreen screen;
	final UploadedVO upload;
	final String screenType;
	final MessageDialog dialog;

	UploadDeleteClickListener(UploadsScreen screen, UploadedVO upload, String screenType, MessageDialog dialog) {
		this.screen = screen;
		this.upload = upload;
		this.screenType = screenType;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		screen.deleteUpload(upload, screenType);

		dialog.dismiss();
	}
}
