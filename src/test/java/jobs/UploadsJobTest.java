/*
 * Robolectric tests of the uploads lists, which check an upload from the saved record to the
 * server. Each test signs in first, then seeds DBManager with a record built by upload() and opens
 * DownloadManager through lists(). It then clicks a button in a row's options dialog, using the
 * helpers in DownloadsJobTest. It checks the result in three places: the message screen read by
 * shownMessage(), the server's snapshot, and DBManager's upload and sent-draft tables. The server
 * comes from JobTestSupport and the DBManager singleton is shared, so the order of steps within
 * each test matters.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ListView;

import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.DownloadManager;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelez.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.DBManager;

/**
 * A user's own uploads and their lists (DownloadManager with UploadsScreen, UploadsPanel and
 * DownloadsScreen). The screen that picks a file and describes it is not among the app's files, and no
 * present screen opens these lists: the tests keep the upload that it would have saved and open the lists
 * with the types that DownloadManager reads.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadsJobTest extends JobTestSupport {

    /**
     * Opens DownloadManager with the list type wrapped in a Bundle under the extra "bundle". The
     * tests use "upload_combined_all", which shows in-progress, sent and failed rows in listView,
     * listView1 and listView2, and also "upload" and "draft".
     */
    private static DownloadManager lists(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        return open(DownloadManager.class, new Intent(RuntimeEnvironment.getApplication(), DownloadManager.class)
                .putExtra("bundle", bundle)).get();
    }

    /** A user's photo on the device's (mounted) storage and its upload as the describing screen leaves it: not started yet. */
    static UploadedVO upload(String cid, String title, int size) throws Exception {
        // The photo is written to external storage, so the storage state is set to mounted first,
        // before the public pictures folder is looked up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The folder may not exist yet in the test's file system; the result is ignored because
        // the folder may already be there.
        pictures.mkdirs();
        File file = new File(pictures, cid + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes, since only the length matters: the server records it as
            // "size", for example 1500000 in the first test.
            out.write(new byte[size]);
        }
        UploadedVO vo = new UploadedVO();
        vo.setCid(cid);
        // This JSON is what the server receives as "body". Its title is what the server checks:
        // "New canteen opens" is refused as already taken, as two tests show.
        vo.setJsonObject(new JSONObject().put("type", "ugc").put("data", new JSONObject()
                .put("title", title).put("description", "Shelf after the refit").put("cat_id", "1")).toString());
        vo.setFilePath(file.getPath());
        vo.setType("image");
        // Percentage 0 and not uploading give a row whose yes button reads resume. Tests override
        // the percentage or bytes afterwards when they need a partly sent upload.
        vo.setPercentage(0);
        vo.setUploading(false);
        return vo;
    }

    /**
     * Waits for the next started activity using runUntilStarted(20) from JobTestSupport. It
     * requires that activity to be DialogThemeActivity and returns its "description" extra, which
     * is the message shown to the user.
     */
    private static String shownMessage() throws InterruptedException {
        Intent shown = runUntilStarted(20);
        assertEquals(DialogThemeActivity.class.getName(), shown.getComponent().getClassName());
        return shown.getStringExtra("description");
    }

    @Test
    public void startedUploadSendsFileAndDetailsAndIsListedAsSent() throws Exception {
        signIn("jane.doe@example.com", "Secret#1");
        // At 1500000 bytes the file is large enough that it is sent in more than one part.
        DBManager.getInstance().saveFileUploading(upload("u1", "Store shelf", 1500000));   // sent in two parts
        DownloadManager screen = lists("upload_combined_all");
        ListView inProgress = (ListView) screen.findViewById(R.id.listView);
        ListView sent = (ListView) screen.findViewById(R.id.listView1);
        assertEquals(1, inProgress.getAdapter().getCount());

        // Options for the first in-progress row; for an upload that has not started, the yes
        // button offers resume.
        Dialog options = DownloadsJobTest.options(inProgress, 0);
        assertEquals(screen.getString(R.string.resume), DownloadsJobTest.label(options, R.id.yes));
        options.findViewById(R.id.yes).performClick();
        assertEquals(screen.getString(R.string.file_sent_succesfully), shownMessage());
        // Lets the remaining work settle before the server snapshot and the adapters are read.
        idle(500);

        JSONArray uploads = server.snapshot().getJSONArray("uploads");
        assertEquals(1, uploads.length());
        assertEquals(1500000, uploads.getJSONObject(0).getInt("size"));
        assertEquals("Store shelf", uploads.getJSONObject(0).getJSONObject("body").getJSONObject("data").getString("title"));
        // The content id is read back from the server's record. It is expected to be stored on the
        // sent draft as its contentcid and to be passed on when recommending.
        String contentId = uploads.getJSONObject(0).getString("cid");
        // After success the row leaves the in-progress list and appears once in the sent list.
        assertEquals(0, inProgress.getAdapter().getCount());
        assertEquals(1, sent.getAdapter().getCount());
        assertEquals(contentId, DBManager.getInstance().getSentDrafts("sent").get(0).getContentcid());

        // A sent upload can be recommended: the recommend screen opens on the new content.
        DownloadsJobTest.options(sent, 0).findViewById(R.id.yes).performClick();
        // Clicking yes on a sent row must start RecommendActivity, carrying the server's content
        // id as "cid".
        Intent recommend = runUntilStarted(3);
        assertEquals(RecommendActivity.class.getName(), recommend.getComponent().getClassName());
        assertEquals(contentId, recommend.getStringExtra("cid"));
    }

    @Test
    public void pausedUploadResumedFromItsSavedBytesFinishes() throws Exception {
        signIn("jane.doe@example.com", "Secret#1");
        // The upload was paused a third of the way: 1000 of its 3000 bytes are recorded as sent.
        UploadedVO vo = upload("u4", "Loading bay", 3000);
        // 1000 of 3000 bytes are marked as sent (33%). The server must still end up with size
        // 3000, and the local upload record must be gone.
        vo.setBytes(1000);
        vo.setPercentage(33);
        DBManager.getInstance().saveFileUploading(vo);
        DownloadManager screen = lists("upload_combined_all");
        ListView inProgress = (ListView) screen.findViewById(R.id.listView);
        assertEquals(1, inProgress.getAdapter().getCount());

        // Resuming finishes it: the user is told it was sent, and the server holds the whole file.
        DownloadsJobTest.options(inProgress, 0).findViewById(R.id.yes).performClick();
        assertEquals(screen.getString(R.string.file_sent_succesfully), shownMessage());
        idle(500);
        JSONArray uploads = server.snapshot().getJSONArray("uploads");
        assertEquals(1, uploads.length());
        assertEquals(3000, uploads.getJSONObject(0).getInt("size"));
        assertTrue(DBManager.getInstance().getAllFileUploads().isEmpty());
    }

    @Test
    public void uploadWhoseDetailsAreRefusedIsReportedAndNotListedAsSent() throws Exception {
        signIn("jane.doe@example.com", "Secret#1");
        // The channel already has a content of this title.
        DBManager.getInstance().saveFileUploading(upload("u3", "New canteen opens", 800));
        DownloadManager screen = lists("upload_combined_all");
        DownloadsJobTest.options((ListView) screen.findViewById(R.id.listView), 0).findViewById(R.id.yes).performClick();
        // A refused title is shown with the ugc_title_exists text, not the success text.
        assertEquals(screen.getString(R.string.ugc_title_exists), shownMessage());
        idle(500);
        assertEquals(0, server.snapshot().getJSONArray("uploads").length());
        assertTrue(DBManager.getInstance().getAllFileUploads().isEmpty());
        assertTrue(DBManager.getInstance().getSentDrafts("sent").isEmpty());
    }

    @Test
    public void refusedDraftIsListedAsFailedAndRetriedDismissedOrDeleted() throws Exception {
        signIn("jane.doe@example.com", "Secret#1");
        // A draft whose title the channel already has: the server refuses it.
        DBManager.getInstance().saveSentDraft(upload("d1", "New canteen opens", 10), "draft");
        DownloadManager drafts = lists("draft");
        ListView draftList = (ListView) drafts.findViewById(R.id.listView);
        assertEquals(1, draftList.getAdapter().getCount());
        Dialog options = DownloadsJobTest.options(draftList, 0);
        // For a draft row the yes button offers submit, not resume.
        assertEquals(drafts.getString(R.string.submit), DownloadsJobTest.label(options, R.id.yes));
        options.findViewById(R.id.yes).performClick();
        assertEquals(drafts.getString(R.string.ugc_title_exists), shownMessage());
        // A refused draft is filed under the status "sent_but_failed", which is what the failed
        // list on the combined screen shows.
        assertEquals(1, DBManager.getInstance().getSentDrafts("sent_but_failed").size());

        DownloadManager screen = lists("upload_combined_all");
        ListView failed = (ListView) screen.findViewById(R.id.listView2);
        assertEquals(1, failed.getAdapter().getCount());
        // Retry sends it again; refused again, it stays failed.
        options = DownloadsJobTest.options(failed, 0);
        // In the failed list the yes button offers retry. A second refusal leaves exactly one
        // failed draft, so no duplicate is added.
        assertEquals(screen.getString(R.string.retry), DownloadsJobTest.label(options, R.id.yes));
        options.findViewById(R.id.yes).performClick();
        assertEquals(screen.getString(R.string.ugc_title_exists), shownMessage());
        assertEquals(1, DBManager.getInstance().getSentDrafts("sent_but_failed").size());

        // Delete asks first: dismissing keeps it, confirming removes it.
        DownloadsJobTest.options(failed, 0).findViewById(R.id.no).performClick();
        // The latest dialog is the delete confirmation opened by the previous click; its no button
        // must keep the row.
        ShadowDialog.getLatestDialog().findViewById(R.id.no).performClick();
        assertEquals(1, failed.getAdapter().getCount());
        DownloadsJobTest.options(failed, 0).findViewById(R.id.no).performClick();
        // Confirming with yes removes the row from the adapter and from the "sent_but_failed"
        // table.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertEquals(0, failed.getAdapter().getCount());
        assertEquals(0, DBManager.getInstance().getSentDrafts("sent_but_failed").size());
    }

    @Test
    public void pendingUploadCanBeCancelled() throws Exception {
        signIn("jane.doe@example.com", "Secret#1");
        UploadedVO vo = upload("u2", "Window display", 10);
        // 40% and not uploading gives a pending row in the "upload" list; there, the no button
        // offers cancel.
        vo.setPercentage(40);
        DBManager.getInstance().saveFileUploading(vo);
        DownloadManager screen = lists("upload");
        ListView pending = (ListView) screen.findViewById(R.id.listView);
        assertEquals(1, pending.getAdapter().getCount());
        Dialog options = DownloadsJobTest.options(pending, 0);
        assertEquals(screen.getString(R.string.cancel), DownloadsJobTest.label(options, R.id.no));
        options.findViewById(R.id.no).performClick();
        // Cancelling removes the row and the stored record, and it must not send anything to the
        // server.
        assertEquals(0, pending.getAdapter().getCount());
        assertTrue(DBManager.getInstance().getAllFileUploads().isEmpty());
        assertEquals(0, server.snapshot().getJSONArray("uploads").length());
    }
}
