/*
 * Closes the message dialog when clicked, leaving the uploads panel and its list as they are; the
 * panel reference is only stored.
 */
package unnamed;

import android.view.View;

final class CancelDialogListener implements View.OnClickListener {
    final UploadsPanel panel;
    final MessageDialog dialog;

    CancelDialogListener(UploadsPanel panel, MessageDialog dialog) {
        this.panel = panel;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        this.dialog.dismiss();
    }
}
