/*
 * Handles a click in a confirmation dialog by removing one upload record from the database and
 * from the panel's list, then redrawing the list.
 */
package unnamed;

import android.view.View;

import com.cysaro.dronalite.vo.UploadedVO;

final class DeleteUploadListener implements View.OnClickListener {
    final UploadsPanel panel;
    final UploadedVO upload;
    final MessageDialog dialog;

    DeleteUploadListener(UploadsPanel panel, UploadedVO upload, MessageDialog dialog) {
        this.panel = panel;
        this.upload = upload;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            // If the database delete throws, the in-memory removal and refresh are skipped, so the
            // list still matches the table; the dialog closes either way.
            DBManager.getInstance().deleteByColumn(upload.getCid(), "sent_draft_table", "_cid");
            this.panel.uploads.remove(this.upload);
            this.panel.refreshList();
        } catch (Exception e) {
            System.out.println(e.toString());
        }
        this.dialog.dismiss();
    }
}
