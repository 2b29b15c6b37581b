/*
 * Robolectric job tests that drive the web container from start to finish. Each test reaches the
 * home grid through HomeJobTest, taps a tile, and opens the activity that the tap would start. It
 * then checks the page view's last loaded URL, files under the app's files directory, the
 * database, and what the test server keeps. Plugin calls go through the Cordova web view's exec
 * and are polled until finished, and answers are compared as text. State shared between steps
 * lives in the DBManager and AppState singletons and the encrypted database, so assertions re-read
 * the metadata after each action instead of holding an earlier copy.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.webkit.WebView;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.BannerScreen;
import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.services.DownloadUploadSyncService;
import com.cysaro.mondelez.R;

import java.io.File;

import net.sqlcipher.Cursor;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import unnamed.AppState;
import unnamed.DBManager;
import unnamed.EncryptedDatabase;

/** The web container: web links, packaged micro-apps, their plugin calls and their background sync. */
@RunWith(RobolectricTestRunner.class)
public class MicroAppJobTest extends JobTestSupport {

    /** Taps the home tile of the given name and opens the web container that it starts. */
    static ActionButtonWebview openTile(GridActivity grid, String name) throws Exception {
        // The tap yields the Intent the grid would start, without starting it; checking its class
        // first makes a native-app or folder tile fail here rather than in open.
        Intent intent = HomeJobTest.tap(grid, name);
        assertEquals(ActionButtonWebview.class.getName(), intent.getComponent().getClassName());
        onTop(intent);
        // get yields the live activity whose views the helpers below inspect.
        return open(ActionButtonWebview.class, intent).get();
    }

    static CordovaWebView webView(Activity screen) {
        // findViewById gives null when the layout has no view with this id, so a caller would fail
        // on its first use of the result.
        return (CordovaWebView) screen.findViewById(R.id.cordova_webview);
    }

    /** The page view inside the screen's web view. */
    static WebView page(Activity screen) {
        // The page view is expected at child index 0 of the Cordova view; a different layout there
        // would make the cast fail.
        return (WebView) webView(screen).getChildAt(0);
    }

    static String loaded(Activity screen) {
        // The shadow records the last URL handed to the page view, or null before any load.
        String url = shadowOf(page(screen)).getLastLoadedUrl();
        // Mapping null to "" lets the waitFor lambdas call contains or equals without a null
        // check, and lets the refused-download test compare against "".
        return url == null ? "" : url;
    }

    /** A plugin call as a page makes it: service, action and arguments, answered within seconds. */
    static CallbackContext call(Activity screen, String service, String action, Object... args) throws Exception {
        return call(webView(screen), service, action, args);
    }

    static CallbackContext call(CordovaWebView page, String service, String action, Object... args) throws Exception {
        // The varargs become positional JSON arguments in order, so call(screen, "S", "set",
        // "days", "12") sends ["days","12"].
        final CallbackContext answer = page.exec(service, action, new JSONArray(java.util.Arrays.asList(args)));
        // Polls for up to 10 seconds; the action name is the failure message when the answer never
        // finishes.
        assertTrue(action, waitFor(10, answer::isFinished));
        return answer;
    }

    static void insert(net.sqlcipher.database.SQLiteDatabase db, String sql, String... values) {
        net.sqlcipher.database.SQLiteStatement statement = db.compileStatement(sql);
        for (int i = 0; i < values.length; i++) {
            // Values bind to the 1-based placeholders in order, so their count must match the
            // number of ? marks; constants written into the SQL, such as '' and 0, are not bound.
            statement.bindString(i + 1, values[i]);
        }
        statement.execute();
        // Closing releases the compiled statement once it has run.
        statement.close();
    }

    static String message(CallbackContext answer) {
        // String.valueOf turns a null message into "null" and a JSON answer into its compact
        // toString, which is the form the expected strings are written in.
        return String.valueOf(answer.getMessage());
    }

    static String error(Activity screen, int id) throws Exception {
        // Builds the error body the plugins are expected to send, {"error_message": <resource
        // text>}, read through the screen so it matches the same resources the code uses.
        return new JSONObject().put("error_message", screen.getString(id)).toString();
    }

    @Test
    public void forcedMicroAppPackageFetchedByTheHomeIsUnpackedAndItsPageLoaded() throws Exception {
        GridActivity grid = HomeJobTest.home();
        ActionButtonWebview web = openTile(grid, "Leave planner");
        // Waits up to 30 seconds because the package is fetched and unpacked asynchronously; the
        // query carries the user id.
        assertTrue(loaded(web), waitFor(30, () -> loaded(web).contains("/dhq/ZIPS/cat21_1/index.html?uid=101")));
        assertTrue(loaded(web).startsWith("file:///"));
        File folder = new File(web.getFilesDir(), "dhq/ZIPS");
        assertTrue(new File(folder, "cat21_1/index.html").exists());
        assertFalse("the package is removed once unpacked", new File(folder, "cat21.zip").exists());
        // The pending-download record keyed by "cat21" is expected to be gone once the package is
        // in place.
        assertFalse(DBManager.getInstance().recordExists("cat21", "video_downloading_table", "_videocid"));
        // The metadata flag is expected to be cleared, so the home does not fetch the package
        // again.
        assertFalse(button(DBManager.getInstance().getMetaData().getActionarray(), "21").isDownloadZip());
    }

    @Test
    public void folderMicroAppIsDownloadedByTheContainerAndABadChecksumIsRefused() throws Exception {
        GridActivity grid = HomeJobTest.home();
        Intent folder = HomeJobTest.tap(grid, "HR tools");
        Activity popup = open(com.cysaro.dronalite.activities.CategoryDialogThemeActivity.class, folder).get();
        // Gives the popup time to lay out its tiles before one is tapped.
        idle(500);
        Intent travel = HomeJobTest.tap(popup, "Travel desk");
        // The child tile's intent carries the folder's id "23" as catId, while the package it
        // unpacks is cat26_3, the child's own id.
        assertEquals("23", travel.getStringExtra("catId"));
        onTop(travel);
        ActionButtonWebview web = open(ActionButtonWebview.class, travel).get();
        assertTrue(loaded(web), waitFor(30, () -> loaded(web).contains("/dhq/ZIPS/cat26_3/index.html?uid=101")));
        // Child buttons sit in the folder entry's own action array, so the flag for "26" is looked
        // up there rather than at the top level.
        com.cysaro.dronalite.vo.CategoryVO hr = button(DBManager.getInstance().getMetaData().getActionarray(), "23");
        assertFalse(button(hr.getActionarray(), "26").isDownloadZip());

        // Finishes the first container so the second one opened from the same popup is the one on
        // top.
        web.finish();
        Intent visitor = HomeJobTest.tap(popup, "Visitor pass");
        onTop(visitor);
        ActionButtonWebview refused = open(ActionButtonWebview.class, visitor).get();
        File zip = new File(refused.getFilesDir(), "dhq/ZIPS/cat27.zip");
        // The status text becoming visible is the sign that the download was refused. The
        // assertions that follow expect no page loaded, the archive deleted, nothing unpacked, and
        // the flag still set so the download is tried again later.
        assertTrue(waitFor(30, () -> refused.findViewById(R.id.tv_status_info).getVisibility() == android.view.View.VISIBLE));
        assertEquals("", loaded(refused));
        assertFalse(zip.exists());
        assertFalse(new File(refused.getFilesDir(), "dhq/ZIPS/cat27_1").exists());
        hr = button(DBManager.getInstance().getMetaData().getActionarray(), "23");
        assertTrue("still to be downloaded", button(hr.getActionarray(), "27").isDownloadZip());
    }

    /** The action button of the given id in a list. */
    static com.cysaro.dronalite.vo.CategoryVO button(java.util.List<com.cysaro.dronalite.vo.CategoryVO> list, String id) {
        // Linear search; with duplicate ids the first match wins.
        for (com.cysaro.dronalite.vo.CategoryVO button : list) {
            if (button.getCategoryId().equals(id)) {
                return button;
            }
        }
        // Throws instead of returning null, so a missing id fails at the lookup with its id in the
        // message.
        throw new AssertionError("no button " + id);
    }

    @Test
    public void webLinkOpensWithTheUserAndTheCategoryBlocksCopying() throws Exception {
        GridActivity grid = HomeJobTest.home();
        ActionButtonWebview web = openTile(grid, "Canteen");
        // A web link tile loads its remote URL with the user id appended as a query parameter.
        assertEquals(server.baseUrl() + "/files/article.html?uid=101", loaded(web));

        WebView page = page(web);
        // Calls onPageFinished on the registered client by hand so the container's copy-blocking
        // script runs; the next line reads what it evaluated.
        shadowOf(page).getWebViewClient().onPageFinished(page, loaded(web));
        assertEquals("window.getSelection().removeAllRanges();", shadowOf(page).getLastEvaluatedJavascript());
    }

    @Test
    public void storagePluginKeepsValuesPerMicroAppAndSharesGlobalOnes() throws Exception {
        GridActivity grid = HomeJobTest.home();
        ActionButtonWebview planner = openTile(grid, "Leave planner");
        String saved = new JSONObject().put("value", planner.getString(R.string.value_saved_successfully)).toString();
        assertEquals(saved, message(call(planner, "DronaHQStorage", "set", "days", "12")));
        // The extra fourth argument, 1, marks the value as global; the Canteen read further down
        // depends on this.
        assertEquals(saved, message(call(planner, "DronaHQStorage", "set", "team", "Sales", 1)));
        assertEquals("{\"value\":\"12\"}", message(call(planner, "DronaHQStorage", "get", "days")));
        assertEquals(saved, message(call(planner, "DronaHQStorage", "set", "days", "10")));
        // getAll answers values only, with no keys: here the planner's updated "10" and the global
        // "Sales".
        assertEquals("{\"values\":[\"10\",\"Sales\"]}", message(call(planner, "DronaHQStorage", "getAll")));

        // Empty keys and values, and a key with nothing stored, are answered with the code's errors.
        CallbackContext emptyKey = call(planner, "DronaHQStorage", "get", "");
        assertFalse(emptyKey.isSuccess());
        assertEquals(error(planner, R.string.no_key_present), message(emptyKey));
        assertEquals(error(planner, R.string.no_key_present), message(call(planner, "DronaHQStorage", "set", "", "x")));
        assertEquals(error(planner, R.string.no_value_present), message(call(planner, "DronaHQStorage", "set", "k", "")));
        // A key with nothing stored gets the same no_value_present error as an empty value.
        assertEquals(error(planner, R.string.no_value_present), message(call(planner, "DronaHQStorage", "get", "nothing")));
        // An action the plugin does not handle is answered as "Invalid action: " followed by its
        // name.
        assertEquals("Invalid action: keys", message(call(planner, "DronaHQStorage", "keys")));

        call(planner, "DronaHQStorage", "remove", "days");
        assertEquals(error(planner, R.string.no_value_present), message(call(planner, "DronaHQStorage", "get", "days")));

        // Another micro-app sees the global value only, and clearing its store leaves the first one's.
        planner.finish();
        ActionButtonWebview canteen = openTile(grid, "Canteen");
        // The global value set by the planner is readable from a different micro-app.
        assertEquals("{\"value\":\"Sales\"}", message(call(canteen, "DronaHQStorage", "get", "team")));
        // getAll here errors, so it covers only the calling micro-app's own values. The global
        // value is kept under the planner's id, as the last line shows.
        assertEquals(error(canteen, R.string.no_value_present), message(call(canteen, "DronaHQStorage", "getAll")));
        call(canteen, "DronaHQStorage", "set", "dish", "Soup");
        call(canteen, "DronaHQStorage", "clearAll");
        assertEquals(error(canteen, R.string.no_value_present), message(call(canteen, "DronaHQStorage", "get", "dish")));
        // After "days" was removed the planner's store holds only the global value, and the
        // Canteen's clearAll left it untouched.
        assertEquals("[Sales]", DBManager.getAllLocalStorageValues("cat21").toString());
    }

    @Test
    public void appDetailsPageRatesMarksAndTakesFeedbackForTheLongPressedTile() throws Exception {
        GridActivity grid = HomeJobTest.home();
        HomeJobTest.tile(grid.getWindow().getDecorView(), "Leave planner").performLongClick();
        // Waits up to 3 seconds for the activity that the long press starts.
        Intent opened = runUntilStarted(3);
        assertEquals(BannerScreen.class.getName(), opened.getComponent().getClassName());
        BannerScreen details = open(BannerScreen.class, opened).get();
        // The details screen places its Cordova view as the first child of webviewLayout, not
        // under the id used by webView.
        CordovaWebView page = (CordovaWebView) ((android.view.ViewGroup) details.findViewById(R.id.webviewLayout)).getChildAt(0);
        assertEquals("file:///android_asset/app-details/index.html", shadowOf((WebView) page.getChildAt(0)).getLastLoadedUrl());

        // For this action the answer's message is a JSONObject, so it is cast rather than read as
        // text.
        JSONObject app = (JSONObject) call(page, "DronaHQApp", "getAppDetails").getMessage();
        assertEquals("Leave planner", app.getString("app_name"));
        assertEquals("Plan your leave", app.getString("app_description"));
        assertEquals("First release", app.getString("whats_new"));
        CallbackContext rated = call(page, "DronaHQApp", "setAppRating", 4);
        assertTrue(message(rated), rated.isSuccess());
        // A successful rating is reflected in the in-memory category list for id 21.
        assertEquals(4, button(AppState.getInstance().categoriesAll, "21").getMyRating());
        assertFalse(call(page, "DronaHQApp", "setAppRating", 9).isSuccess());           // the server refuses it
        assertTrue(call(page, "DronaHQApp", "setAppAsFav", 1).isSuccess());
        assertTrue(call(page, "DronaHQApp", "setAppFeedback", "Saves me a form", 0).isSuccess());
        assertTrue(message(call(page, "DronaHQApp", "getAppFeedbackList", 0, 10)).contains("Saves me a form"));
        // A non-numeric page argument is answered with "0" instead of feedback.
        assertEquals("0", message(call(page, "DronaHQApp", "getAppFeedbackList", "newest", 10)));
        assertEquals("Invalid action: rateApp", message(call(page, "DronaHQApp", "rateApp", 4)));
        JSONObject kept = server.snapshot();
        // The server's snapshot keys ratings by "a:" plus the button id; the stored rating is
        // expected as the last field.
        assertTrue(kept.toString(), kept.getJSONObject("ratings").getJSONObject("a:21").toString().endsWith(":4}"));
        assertTrue(kept.toString(), kept.getJSONObject("favourite_icons").toString().contains("a:21"));
    }

    @Test
    public void microAppNotificationIsShownOpensTheAppAndIsClearedOrRestored() throws Exception {
        GridActivity grid = HomeJobTest.home();
        ActionButtonWebview planner = openTile(grid, "Leave planner");
        // schedule takes one argument, an array of notification objects; org.json accepts the
        // unquoted keys and single quotes.
        call(planner, "LocalNotification", "schedule", new JSONArray()
                .put(new JSONObject("{id:5, title:'Leave approved', text:'3 days from Monday', badge:2, color:'1f6fb2'}"))
                .put(new JSONObject("{id:6, title:'Reminder', text:'Plan your leave', ongoing:true, autoClear:false}")));

        NotificationManager manager = (NotificationManager) planner.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(5);
        assertEquals("Leave approved", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("3 days from Monday", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, shown.number);
        // The colour is given without a leading '#' and is expected to be read as hex RGB.
        assertEquals(Color.parseColor("#1f6fb2"), shown.color);
        // Without autoClear set to false, the notification is expected to clear itself when
        // tapped.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertTrue((shadowOf(manager).getNotification(6).flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // A tap opens the micro-app that showed it.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(ActionButtonWebview.class.getName(), tap.getComponent().getClassName());
        assertEquals("21", tap.getStringExtra("catId"));
        assertTrue(tap.getBooleanExtra("isLocalView", false));
        assertTrue(tap.getBooleanExtra("isFromLocalZipNotificaiton", false));

        // Swiping one away drops it; after a restart the others are shown again.
        shadowOf(manager).getNotification(6).deleteIntent.send();
        idle(200);
        // Cancelling everything and then broadcasting boot completion stands for a device restart.
        manager.cancelAll();
        planner.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(200);
        assertEquals("Leave approved", shadowOf(manager).getNotification(5).extras.getString(Notification.EXTRA_TITLE));
        // Only notification 5 comes back, because 6 was dismissed before the restart.
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void packageServiceDownloadsTheForcedPackagesInTheBackground() throws Exception {
        // reachHome returns the Intent to the home rather than opening it, so no grid activity
        // exists in this test.
        Intent home = HomeJobTest.reachHome();
        assertEquals(GridActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(button(DBManager.getInstance().getMetaData().getActionarray(), "21").isDownloadZip());
        // Started by the system (request code 1 is what UpdateLancher cancels); nothing in the app schedules it.
        // On a mobile network, with downloads on it not allowed, it leaves the package alone.
        Robolectric.buildService(com.cysaro.dronalite.services.ZipDownloadService.class).create().startCommand(0, 1);
        // Gives the service 3 seconds; the flag must still be set because no network was allowed.
        idle(3000);
        assertTrue(button(DBManager.getInstance().getMetaData().getActionarray(), "21").isDownloadZip());
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes a connected Wi-Fi network the active one, the case in which the service may
        // download.
        shadowOf(network).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        // A fresh service instance with start id 2, now on Wi-Fi.
        Robolectric.buildService(com.cysaro.dronalite.services.ZipDownloadService.class).create().startCommand(0, 2);
        assertTrue(waitFor(30, () -> !button(DBManager.getInstance().getMetaData().getActionarray(), "21").isDownloadZip()));
        // Unlike the container, the service leaves the downloaded archive on disk and does not
        // unpack it.
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "dhq/ZIPS/cat21.zip").exists());
        assertFalse(DBManager.getInstance().recordExists("cat21", "video_downloading_table", "_videocid"));
    }

    @Test
    public void syncServiceSendsQueuedRequestsAndTellsThePage() throws Exception {
        GridActivity grid = HomeJobTest.home();
        ActionButtonWebview planner = openTile(grid, "Leave planner");
        // What a micro-app queues: one request that the server takes, one to an address it does not know,
        // and one file to fetch again.
        net.sqlcipher.database.SQLiteDatabase db = EncryptedDatabase.getDatabase();
        String upload = "INSERT INTO upload_sync_table(remote_url, request_method, request_data, upload_image_path, "
                + "last_sync_on, request_header, timeout, microapp_id) VALUES (?,?,?,'','',?,0,'cat21')";
        // The request header column holds a JSON array of single-key objects.
        insert(db, upload, server.baseUrl() + "/interface/v3/TimeSpent.aspx", "POST", "{\"days\":12}", "[{\"X-App\":\"planner\"}]");
        insert(db, upload, server.baseUrl() + "/nowhere", "PUT", "{}", "");
        // The final assertion expects this file under dhq/Downloads under the last segment of
        // local_path.
        insert(db, "INSERT INTO download_sync_table(remote_url, local_path, last_sync_on, sync_duration) VALUES (?,?,'',1)",
                server.baseUrl() + "/files/article.html", "http://x/menu.json");

        // The home schedules the sync service; the system starts it when the alarm goes off.
        AlarmManager alarms = (AlarmManager) grid.getSystemService(Context.ALARM_SERVICE);
        Intent sync = null;
        // Picks the alarm whose PendingIntent targets the sync service; with several, the last one
        // wins.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (DownloadUploadSyncService.class.getName().equals(intent.getComponent().getClassName())) {
                sync = intent;
            }
        }
        // The service is started with the alarm's own intent, so it sees the same extras the
        // system would deliver.
        Robolectric.buildService(DownloadUploadSyncService.class, sync).create().startCommand(0, 1);

        // The service reports to the page by loading a javascript: URL that fires a document
        // event; a failed_count of 1 is the request to the unknown address.
        String event = "javascript:cordova.fireDocumentEvent('dronahq.sync', '{\"sync_type\":\"upload\",\"status\":\"complete\",\"failed_count\":\"1\"}');";
        assertTrue(loaded(planner), waitFor(20, () -> loaded(planner).equals(event)));
        Cursor left = db.rawQuery("SELECT remote_url FROM upload_sync_table", null);
        // Requests the server accepted are removed from the queue, and the failed one stays for a
        // later run.
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals(server.baseUrl() + "/nowhere", left.getString(0));
        left.close();
        assertTrue(waitFor(10, () -> new File(planner.getFilesDir(), "dhq/Downloads/menu.json").exists()));
    }
}
