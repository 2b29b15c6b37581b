package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaro.dronalite.activities.DownloadManager;
import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.activities.MPinActivity;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.mondelez.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DBManager;

/**
 * "My downloads" (DownloadManager with DownloadManagerView), reached from the home drawer: the contents
 * that the user downloaded (here on another device, so the server lists them), resuming, pausing, opening
 * and deleting one.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsJobTest extends JobTestSupport {

    /** Signs in, creates the MPIN, follows the app to its home grid and taps "My downloads" in its menu. */
    private DownloadManager openMyDownloads(String email, String password) throws Exception {
        GridActivity grid = openHome(email, password);
        tap(withText(grid.getWindow().getDecorView(), grid.getString(R.string.my_downloads)));
        Intent downloads = runUntilStarted(3);
        // the grid restarts itself (single top) when the app's background update finishes; Android hands that
        // to the open grid's onNewIntent, so the screen that the tap opens is the next one
        while (downloads != null && GridActivity.class.getName().equals(downloads.getComponent().getClassName())) {
            downloads = runUntilStarted(3);
        }
        assertEquals(DownloadManager.class.getName(), downloads.getComponent().getClassName());
        return open(DownloadManager.class, downloads).get();
    }

    /** Signs in, creates the MPIN and follows the app to its home grid. */
    static GridActivity openHome(String email, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Activity mpin = open(MPinActivity.class, signIn(email, password)).get();
        ((EditText) mpin.findViewById(R.id.create_mpin_edittext)).setText("1234");
        ((EditText) mpin.findViewById(R.id.enter_mpin_edittext)).setText("1234");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        Intent home = runUntilStarted(20);
        assertEquals(GridActivity.class.getName(), home.getComponent().getClassName());
        return open(GridActivity.class, home).get();
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view, or the nearest enclosing view that takes taps (a list row). */
    static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the list's row and returns the options dialog that it opens. */
    static Dialog options(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static String label(Dialog dialog, int id) {
        return ((Button) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void myDownloadsListResumePauseOpenAndDelete() throws Exception {
        DownloadManager screen = openMyDownloads("raj.kumar@example.com", "Secret#2");
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertTrue(waitFor(20, () -> list.getAdapter().getCount() == 2));
        assertNotNull(withText(list.getAdapter().getView(0, null, list), "Welcome video"));
        assertNotNull(withText(list.getAdapter().getView(1, null, list), "Staff handbook"));

        // Not on this device yet: resume starts it; while the file is on its way, pause stops it.
        server.holdFile("welcome.mp4");
        Dialog dialog = options(list, 0);
        assertEquals(screen.getString(R.string.resume), label(dialog, R.id.yes));
        dialog.findViewById(R.id.yes).performClick();
        // (The home's package download, started first, may still hold the queue for a while.)
        assertTrue(waitFor(20, () -> DBManager.getDownloadTaskId("1005") != 0));
        dialog = options(list, 0);
        assertEquals(screen.getString(R.string.pause), label(dialog, R.id.yes));
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(waitFor(5, () -> !DBManager.getInstance().isVideoDownloaded("1005")));
        server.holdFile(null);
        idle(1500);
        assertNotEquals(100, DBManager.getInstance().getDownloadPercentage("1005"));

        // Resumed again, it completes into the place where the video screens look for it.
        dialog = options(list, 0);
        assertEquals(screen.getString(R.string.resume), label(dialog, R.id.yes));
        dialog.findViewById(R.id.yes).performClick();
        assertTrue(waitFor(20, () -> DBManager.getInstance().getDownloadPercentage("1005") == 100));
        File video = new File(DBManager.getDownloadPath("1005"));
        assertTrue(video.getPath().endsWith("dhq/Videos/1005.mp4") && video.length() > 0);

        // A finished download opens its content.
        dialog = options(list, 0);
        assertEquals(screen.getString(R.string.open), label(dialog, R.id.yes));
        dialog.findViewById(R.id.yes).performClick();
        Intent opened = runUntilStarted(5);
        assertEquals(VideoScreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("1005", opened.getStringExtra("cid"));

        // Delete takes it off the list, the database, the device and the server.
        options(list, 0).findViewById(R.id.no).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(DBManager.getInstance().recordExists("1005", "video_downloading_table", "_videocid"));
        assertFalse(video.exists());
        assertTrue(waitFor(10, () -> !server.snapshot().optJSONObject("downloads").optJSONObject("102").has("1005")));
    }
}
