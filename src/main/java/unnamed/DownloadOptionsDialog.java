/*
 * Builds and drives the row's options dialog. buildView inflates the shared two-button layout and
 * picks the labels from the owner's runtime type, the row's state and screenType. It also
 * registers this object as the click listener for both buttons and the close section. onClick
 * dispatches on which view was pressed to runFirstAction or runSecondAction, which branch on the
 * owner's type the same way. Any exception is logged, and the dialog is dismissed afterwards.
 * Delete on an upload or draft opens a second MessageDialog whose buttons receive their own
 * listeners.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.cysaro.dronalite.vo.DataVO;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelez.R;

import java.util.Observable;

import org.json.JSONObject;

/**
 * The options of one row of the download manager's tabs, shown in the row's dialog. Build it with
 * buildView, then show contentView in the dialog. What is offered depends on the owner:
 * <ul>
 * <li>downloads (DownloadManagerView, dataVO): play a finished download, pause or resume an
 * unfinished one, delete;</li>
 * <li>pending transfers (DownloadsScreen, upload): pause, cancel;</li>
 * <li>uploads (UploadsScreen, upload and screenType "uploading", "sent" or "sent_but_failed"):
 * pause or resume, recommend, or retry, and delete after a confirmation;</li>
 * <li>drafts (UploadsPanel, upload): send, and delete after a confirmation.</li>
 * </ul>
 * Each action closes the dialog.
 */
public final class DownloadOptionsDialog implements View.OnClickListener {

    final Activity activity;
    final Observable owner;
    final Dialog dialog;
    /**
     * For a DownloadManagerView owner, dataVO must be non-null; the other owners read upload
     * instead. buildView chooses its title text by whether dataVO is null.
     */
    final DataVO dataVO;
    final UploadedVO upload;
    final String screenType;

    /** The dialog's view, made by buildView. */
    public View contentView;

    /**
     * Kept so that onClick can tell the pressed view by identity. Both are null until buildView
     * runs.
     */
    private Button firstButton;
    private Button secondButton;

    public DownloadOptionsDialog(Activity activity, Observable owner, Dialog dialog, DataVO dataVO,
            UploadedVO upload, String screenType) {
        this.activity = activity;
        this.owner = owner;
        this.dialog = dialog;
        this.dataVO = dataVO;
        this.upload = upload;
        this.screenType = screenType;
    }

    /**
     * Makes contentView: the app's two-button dialog with the item's title and this owner's two
     * actions.
     */
    public final void buildView() {
        contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_new, null);
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "roboto_light.ttf");

        TextView titleView = (TextView) contentView.findViewById(R.id.title);
        TextView messageView = (TextView) contentView.findViewById(R.id.description);
        View closeSection = contentView.findViewById(R.id.closeSection);
        firstButton = (Button) contentView.findViewById(R.id.yes);
        secondButton = (Button) contentView.findViewById(R.id.no);
        // The shared layout holds one-, two- and three-button rows; only the two-button row is
        // left visible.
        contentView.findViewById(R.id.okbtnlayout).setVisibility(View.GONE);
        contentView.findViewById(R.id.threeBtnlayout).setVisibility(View.GONE);
        contentView.findViewById(R.id.twobtnlayout).setVisibility(View.VISIBLE);

        titleView.setTypeface(face);
        messageView.setTypeface(face);
        firstButton.setTypeface(face);
        secondButton.setTypeface(face);
        firstButton.setBackgroundResource(R.drawable.button_pressed);
        secondButton.setBackgroundResource(R.drawable.button_pressed);
        closeSection.setBackgroundResource(R.drawable.button_pressed);

        if (dataVO != null) {
            titleView.setText(activity.getResources().getString(R.string.my_downloads));
            // The stored title may hold unicode escapes, so it is decoded before display.
            messageView.setText(AppUtils.decodeUnicodeEscapes(dataVO.getTitle()));
        } else {
            titleView.setText(activity.getResources().getString(R.string.upload_manager));
            messageView.setText(getUploadTitle());
        }
        firstButton.setText(activity.getResources().getString(firstActionLabel()));
        // Only DownloadsScreen offers cancel; every other owner gets delete, matching
        // runSecondAction.
        secondButton.setText(activity.getResources().getString(owner instanceof DownloadsScreen ? R.string.cancel : R.string.delete));

        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        closeSection.setOnClickListener(this);
    }

    /**
     * Mirrors the branches of runFirstAction so the label names the action a click will run. For
     * example, at 100 percent the label is open; at 40 percent it is pause if the row is marked
     * running, otherwise resume.
     */
    private int firstActionLabel() {
        if (owner instanceof DownloadManagerView) {
            // Not inside onClick's try, so a null dataVO here throws out of buildView.
            int percent = DBManager.getInstance().getDownloadPercentage(dataVO.getCid());
            if (percent == 100) {
                return R.string.open;
            }
            return DBManager.getInstance().isVideoDownloaded(dataVO.getCid()) ? R.string.pause : R.string.resume;
        } else if (owner instanceof UploadsScreen) {
            // Compared ignoring case. "uploading", or any other value, falls through to pause or
            // resume depending on isUploading.
            if ("sent".equalsIgnoreCase(screenType)) {
                return R.string.recommend;
            } else if ("sent_but_failed".equalsIgnoreCase(screenType)) {
                return R.string.retry;
            }
            return upload.isUploading() ? R.string.pause : R.string.resume;
        } else if (owner instanceof UploadsPanel) {
            return R.string.submit;
        }
        return R.string.pause;
    }

    /** data.title of the upload's JSON, or "" when it cannot be read. */
    private String getUploadTitle() {
        try {
            // A null or malformed JSON, or a missing data or title key, all end here as the empty
            // string.
            return new JSONObject(upload.getJsonObject()).getJSONObject("data").getString("title");
        } catch (Exception e) {
            return "";
        }
    }

    @Override
    public final void onClick(View v) {
        // Actions are wrapped so that a failure is only logged and the dismiss below still runs.
        // The close section matches neither button, so it only dismisses.
        try {
            if (v == firstButton) {
                runFirstAction();
            } else if (v == secondButton) {
                runSecondAction();
            }
        } catch (Exception e) {
            AppUtils.logException(e, "onClick", "DownloadOptionsDialog");
        }
        dialog.dismiss();
    }

    private void runFirstAction() {
        if (owner instanceof DownloadManagerView) {
            DownloadManagerView downloads = (DownloadManagerView) owner;
            String cid = dataVO.getCid();
            int percent = DBManager.getInstance().getDownloadPercentage(cid);
            // Reads the database again at click time, so the action follows the current state even
            // if the label was built earlier.
            if (percent == 100) {
                downloads.openDownload(dataVO, true);
            } else if (DBManager.getInstance().isVideoDownloaded(cid)) {
                // Marks the row as not running at its current percent before pausing, so the
                // refreshed list then offers resume.
                DBManager.updateVideoDownloadProgress(cid, String.valueOf(percent), "false");
                downloads.pauseDownload(cid);
                downloads.refreshView(true);
            } else {
                downloads.resumeDownload(dataVO);
                // Type 3 queues at low priority, so it starts only when no other download runs.
                // start ignores a cid that is already queued or running.
                new DownloadStarter(activity).start(activity, cid, percent, DBManager.getInstance().getChunkIndex(cid), dataVO, 3);
            }
        } else if (owner instanceof DownloadsScreen) {
            DownloadsScreen transfers = (DownloadsScreen) owner;
            transfers.pauseDownload(upload.getCid());
            transfers.refreshList();
        } else if (owner instanceof UploadsScreen) {
            ((UploadsScreen) owner).handleItemAction(upload, screenType);
        } else if (owner instanceof UploadsPanel) {
            UploadsPanel panel = (UploadsPanel) owner;
            panel.new UploadTask(activity, upload).execute();
        }
    }

    private void runSecondAction() {
        if (owner instanceof DownloadManagerView) {
            DownloadManagerView downloads = (DownloadManagerView) owner;
            // The local entry is removed first. The server is then asked to drop the content from
            // the user's downloads, and the list is refreshed.
            downloads.removeDownload(dataVO, false);
            new ProxyConnector(activity).sendServerRequest(activity, AppUtils.buildDeleteContentJson(activity, dataVO.getCid()), "ContentDownload.aspx", false);
            downloads.refreshView(true);
        } else if (owner instanceof DownloadsScreen) {
            ((DownloadsScreen) owner).cancelDownload(upload);
        } else if (owner instanceof UploadsScreen) {
            // Delete is not immediate here: the confirmation's delete button runs it through
            // UploadDeleteClickListener. Its cancel button and close section both only dismiss the
            // confirmation.
            MessageDialog confirm = showDeleteConfirmation();
            UploadsScreen uploads = (UploadsScreen) owner;
            confirm.primaryButton.setOnClickListener(new UploadDeleteClickListener(uploads, upload, screenType, confirm));
            confirm.secondaryButton.setOnClickListener(new UploadDismissClickListener(uploads, confirm));
            confirm.closeSection.setOnClickListener(new UploadDismissClickListener(uploads, confirm));
        } else if (owner instanceof UploadsPanel) {
            // Same confirmation flow as for uploads, but with the panel's own delete and cancel
            // listeners.
            MessageDialog confirm = showDeleteConfirmation();
            UploadsPanel panel = (UploadsPanel) owner;
            confirm.primaryButton.setOnClickListener(new DeleteUploadListener(panel, upload, confirm));
            confirm.secondaryButton.setOnClickListener(new CancelDialogListener(panel, confirm));
            confirm.closeSection.setOnClickListener(new CancelDialogListener(panel, confirm));
        }
    }

    /** The app's yes/no dialog asking to confirm the delete. */
    private MessageDialog showDeleteConfirmation() {
        // A new dialog is made on each call; the caller attaches the button listeners after it is
        // shown.
        MessageDialog confirm = new MessageDialog(activity);
        confirm.showDialog(activity.getResources().getString(R.string.delete),
                activity.getResources().getString(R.string.cancel),
                activity.getResources().getString(R.string.delete_confirmation),
                activity.getResources().getString(R.string.delete_content), false);
        return confirm;
    }
}
