/*
 * Tests the start path through the splash screen and the notices shown at start and from the home
 * grid. start ends any earlier splash, opens a new one with the given intent, and returns the
 * first screen started within its wait, so one test can run several starts in a row. Between
 * starts, tests change server state, stored rows and connectivity to steer the splash toward the
 * e-mail screen, the home grid or a notice screen. closeRequests gathers broadcasts of the
 * close-all action so tests can count them after a notice is answered.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.activities.TestimonialNew;
import com.cysaro.mondelez.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.DatabaseHelper;

/** The start (splash), token refresh, migration, share-in and the system notices at start and from the home. */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest extends JobTestSupport {

    /**
     * Splash from the latest start, kept so the next start can end it and tests can check whether
     * it is finishing.
     */
    private ActivityController<SplashScreenActivityNew> splash;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String deviceId() {
        return AppState.getInstance().getDeviceId(app());
    }

    static Intent launcher() {
        // The launch intent of the app's own package, as a system launcher would send it.
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /** Starts the splash with the intent and returns the screen that it opens. */
    Intent start(Intent intent) throws InterruptedException {
        if (splash != null) {
            // Ends the previous splash, so only one splash is alive when the next one starts.
            splash.pause().stop().destroy();
        }
        splash = open(SplashScreenActivityNew.class, intent);
        return runUntilStarted(20);
    }

    static String className(Intent intent) {
        // Null-safe, so a start that opened nothing can be compared with an expected class name.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A date the given minutes ago, as the app stores dates. */
    static String minutesAgo(long minutes) {
        // For minutes = 40, subtracts 40 × 60000 = 2,400,000 ms from now and formats the result
        // with the app's standard_date_format string.
        return new SimpleDateFormat(app().getString(R.string.standard_date_format)).format(new Date(System.currentTimeMillis() - minutes * 60000));
    }

    static List<String> closeRequests() {
        List<String> seen = new ArrayList<>();
        // The receiver stays registered, and the returned list grows with each broadcast of that
        // action. Tests read its size after the app has had time to send.
        AppUtils.registerReceiver(app(), new IntentFilter("finish_all_activities_close_app"), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction());
            }
        });
        return seen;
    }

    @Test
    public void startWithoutUserOpensTheEmailScreenAndKeepsSharedText() throws Exception {
        Intent next = start(launcher());
        assertEquals(TestimonialNew.class.getName(), className(next));
        // The e-mail screen is started with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Worth a read https://news.example/canteen");
        assertEquals(TestimonialNew.class.getName(), className(start(share)));
        // With no user signed in, the URL is taken from the shared text and kept in AppState, and
        // nothing is posted yet.
        assertEquals("https://news.example/canteen", AppState.getInstance().shareToFeed.getUrl());
        assertEquals(0, server.snapshot().getJSONArray("shared_links").length());
        // The sign-in posts the kept link, once.
        signIn("jane.doe@example.com", "Secret#1");
        assertTrue(waitFor(10, () -> server.snapshot().optJSONArray("shared_links").length() == 1));
        // Once posted, the kept URL is cleared to an empty string.
        assertEquals("", AppState.getInstance().shareToFeed.getUrl());
    }

    @Test
    public void backOnTheSplashLeavesTheAppAndNoScreenOpensLater() throws Exception {
        splash = open(SplashScreenActivityNew.class, launcher());
        // Lets the splash run for 500 ms before Back is pressed.
        idle(500);
        // The user presses Back before the splash has moved on; the system then stops and ends the screen.
        splash.get().onBackPressed();
        assertTrue(splash.get().isFinishing());
        splash.pause().stop().destroy();
        splash = null;
        // The screen that the splash would have opened does not come up later.
        assertNull(runUntilStarted(15));
    }

    @Test
    public void signedInStartRefreshesADueTokenAndOpensTheHome() throws Exception {
        signIn("jane.doe@example.com", "Secret#1");
        String token = DBManager.getAccessToken(deviceId());
        Intent home = start(launcher());
        assertEquals(GridActivity.class.getName(), className(home));
        // A start straight after sign-in keeps the fresh token and loads the meta info. Categories
        // arrive in the background, hence the wait.
        assertEquals(token, DBManager.getAccessToken(deviceId()));
        assertEquals("Staff Portal", AppState.getInstance().metaInfo.getApplicationVO().getTop_bar_text());
        assertTrue(waitFor(10, () -> DBManager.getInstance().getMetaData().getCategoryarray().size() > 0));

        // 40 minutes later the hour-long token is within 25 minutes of its end.
        server.advanceClock(40 * 60000);
        // Both the server clock and the stored token_saved_at move back 40 minutes, so the app and
        // the server agree on the token's age.
        DBManager.updateStringColumn(deviceId(), minutesAgo(40), "user_id_table", "token_saved_at", "device_id");
        assertEquals(GridActivity.class.getName(), className(start(launcher())));
        // The start refreshed the token, and the uid JSON still names user 101.
        assertNotEquals(token, DBManager.getAccessToken(deviceId()));
        assertTrue(AppUtils.getUid(app()).contains("\"uid\":\"101\""));
    }

    @Test
    public void signedInStartOfflineOpensTheHomeWithWhatIsStored() throws Exception {
        signIn("jane.doe@example.com", "Secret#1");
        // A null active network makes the device offline; the home opens from what was stored
        // earlier.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(GridActivity.class.getName(), className(start(launcher())));
    }

    /** A user stored by the app's old version: a user and channel, but no tokens. */
    static void oldVersionUser(String uid) {
        // Obtains the DatabaseHelper before DBManager.getInstance() is used on the next line.
        DatabaseHelper.getInstance(app());
        // Empty strings where the tokens go, with the user id and channel filled in.
        DBManager.getInstance().saveUserIdWithToken(uid, deviceId(), "", "", "YOUR_CHANNEL_NAME", "true", "7", "", "", 0, "");
    }

    @Test
    public void migrationGivesTheOldUserTokensOrLogsOut() throws Exception {
        oldVersionUser("101");
        // A user the server knows (101) receives tokens at start and goes to the home.
        assertEquals(GridActivity.class.getName(), className(start(launcher())));
        assertTrue(DBManager.getAccessToken(deviceId()).length() > 0);
        assertTrue(AppUtils.getUid(app()).contains("\"uid\":\"101\""));

        // Clears the stored data so the second start sees only the unknown user 999.
        DBManager.getInstance().deleteAllData(app(), "");
        oldVersionUser("999");
        Intent next = start(launcher());
        assertEquals(TestimonialNew.class.getName(), className(next));
        // An unknown old user is logged out: the e-mail screen opens with logout_user_key and the
        // user id is removed.
        assertTrue(next.getBooleanExtra("logout_user_key", false));
        assertNull(DBManager.getUserId(deviceId()));
    }

    @Test
    public void sharedLinkOfASignedInUserGoesToTheFeed() throws Exception {
        signIn("jane.doe@example.com", "Secret#1");
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Worth a read https://news.example/canteen");
        // When signed in, the share starts no screen. The splash finishes after posting the link.
        assertNull(start(share));
        assertTrue(splash.get().isFinishing());
        org.json.JSONObject link = server.snapshot().getJSONArray("shared_links").getJSONObject(0);
        assertEquals("https://news.example/canteen", link.getString("source_url"));
        // The text before the URL becomes the link's title, compared after trimming.
        assertEquals("Worth a read", link.getString("title").trim());
        assertEquals("Shared your gum successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noticesAtStartAccountExpiredUpgradeAndOfflineLimit() throws Exception {
        signIn("jane.doe@example.com", "Secret#1");
        // Stores a notice of type 18 ("expired") that makes the next start show the
        // account-expired message.
        AppUtils.saveNotification("expired", 18, "", true, 18);
        Intent notice = start(launcher());
        assertEquals(DialogThemeActivity.class.getName(), className(notice));
        assertNull(runUntilStarted(3));
        // The message is the account-expired text followed by the help address; the splash
        // finishes and nothing else starts.
        assertEquals(app().getString(R.string.msgbox_description_account_expired) + "help@example.com", notice.getStringExtra("description"));
        assertTrue(splash.get().isFinishing());

        DBManager.getInstance().deleteNotifications("18");
        // The two FORCE notices differ in version and message: with 1.0 the start opens the home,
        // while with 9.0 it opens notice type 286.
        AppUtils.saveNotification("FORCE%91~1.0%91~https://get.example/app%91~Same version%91~", 286, "", true, 286);
        assertEquals(GridActivity.class.getName(), className(start(launcher())));
        AppUtils.saveNotification("FORCE%91~9.0%91~https://get.example/app%91~Please upgrade%91~", 286, "", true, 286);
        notice = start(launcher());
        assertEquals(286, notice.getIntExtra("type", 0));
        assertTrue(splash.get().isFinishing());
        assertNull(runUntilStarted(3));
        // Registered before the dialog opens, so the close request sent by its "no" choice is
        // caught.
        List<String> closes = closeRequests();
        DialogThemeActivity dialog = open(DialogThemeActivity.class, notice).get();
        assertEquals("Please upgrade", ((android.widget.TextView) dialog.findViewById(R.id.description)).getText().toString());
        click(dialog, R.id.noSection);
        idle(100);
        // After a short idle, exactly one close-all broadcast was sent.
        assertEquals(1, closes.size());

        DBManager.getInstance().deleteNotifications("286");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline with the last online date two days ago, the start still opens the home.
        DBManager.updateStringColumn("1", minutesAgo(2 * 24 * 60), "access_offline_check_table", "update_lastonline_date", "_id");
        assertEquals(GridActivity.class.getName(), className(start(launcher())));
        // Eight days offline opens notice type 20 with the offline-limit text and sends another
        // close request.
        DBManager.updateStringColumn("1", minutesAgo(8 * 24 * 60), "access_offline_check_table", "update_lastonline_date", "_id");
        notice = start(launcher());
        assertEquals(20, notice.getIntExtra("type", 0));
        assertEquals(app().getString(R.string.offlinelimitexpired), notice.getStringExtra("description"));
        assertTrue(closes.size() > 1);
    }

    @Test
    public void homeChecksForUpgradesAndTheOfflineLimit() throws Exception {
        signIn("jane.doe@example.com", "Secret#1");
        Intent grid = new Intent(app(), GridActivity.class);
        // An OPTIONAL release makes the home open notice type 284 and store its message in
        // AppState.upgradeInfo.
        server.publishRelease("OPTIONAL", "2.1", "New reports.");
        open(GridActivity.class, grid);
        Intent notice = runUntilStarted(10);
        assertEquals(284, notice.getIntExtra("type", 0));
        assertEquals("New reports.", AppState.getInstance().upgradeInfo.getUpgrade_message());

        server.publishRelease("FORCE", "2.2", "Security fixes.");
        open(GridActivity.class, grid);
        notice = runUntilStarted(10);
        assertEquals(286, notice.getIntExtra("type", 0));
        DialogThemeActivity dialog = open(DialogThemeActivity.class, notice).get();
        click(dialog, R.id.yesButtonSection);
        // Accepting the force-upgrade notice starts an ACTION_VIEW intent, and the type 286 notice
        // stays stored.
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(1, DBManager.getNotifications("286").size());

        // Both upgrade notices are deleted so that only the offline check can produce a notice on
        // the next open.
        DBManager.getInstance().deleteNotifications("286");
        DBManager.getInstance().deleteNotifications("284");
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DBManager.updateStringColumn("1", minutesAgo(8 * 24 * 60), "access_interval_check_table", "update_lastoffline_day", "_id");
        List<String> closes = closeRequests();
        // The update flag is reset before the third open of the home.
        AppState.getInstance().hasUpdate = false;
        open(GridActivity.class, grid);
        notice = runUntilStarted(10);
        assertEquals(20, notice.getIntExtra("type", 0));
        // Eight days since the last offline-day update leads the home to notice type 20 and at
        // least one close-all broadcast.
        assertTrue(closes.size() > 0);
    }
}
