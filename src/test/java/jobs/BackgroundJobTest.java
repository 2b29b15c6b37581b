package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.recievers.AlarmReciever;
import com.cysaro.dronalite.services.BackGroundContentReciever;
import com.cysaro.dronalite.services.BackGroundContentReciever_New;
import com.cysaro.dronalite.services.DownloadUploadSyncService;
import com.cysaro.dronalite.services.ZipDownloadService;
import com.cysaro.dronalite.vo.UploadedVO;
import com.cysaro.mondelez.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.DBManager;
import unnamed.EncryptedDatabase;

/**
 * Background work: connectivity, the hourly sync poll, the package-update alarm cancel (each receiver on
 * the broadcast that the manifest gives it), the update check and the offline limit.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobTest extends JobTestSupport {

    /** The device's active network: a ConnectivityManager type, or null for none. */
    private static void network(Integer type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static String daysAgo(int days) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis() - days * 86400000L));
    }

    @Test
    public void backOnlineResumesUploadsAndStartsTheSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn("jane.doe@example.com", "Secret#1");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(app.getExternalFilesDir(null), "shelf.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[500]);
        }
        UploadedVO upload = new UploadedVO();
        upload.setCid("u9");
        upload.setJsonObject(new JSONObject().put("data", new JSONObject().put("title", "Shelf at noon")).toString());
        upload.setFilePath(file.getPath());
        upload.setType("image");
        upload.setUploading(true);
        DBManager.getInstance().saveFileUploading(upload);
        shadowOf(app).clearStartedServices();

        // Back on mobile data, with downloads on cellular off: the sync starts, the upload waits.
        network(ConnectivityManager.TYPE_MOBILE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        idle(1500);
        assertEquals(java.util.Arrays.asList(DownloadUploadSyncService.class.getName()), runStartedServices());
        assertEquals(0, server.snapshot().getJSONArray("uploads").length());

        // On Wi-Fi the upload left running goes on and is sent.
        network(ConnectivityManager.TYPE_WIFI);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        assertTrue(waitFor(15, () -> DBManager.getInstance().getSentDrafts("sent").size() == 1));
        assertEquals(1, server.snapshot().getJSONArray("uploads").length());
        assertEquals(DownloadUploadSyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(DBManager.getInstance().getAllFileUploads().isEmpty());
    }

    @Test
    public void bootSchedulesTheHourlyPollAndAnUpdateCancelsTheZipAlarm() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle(200);
        ShadowAlarmManager.ScheduledAlarm poll = alarms().peekNextScheduledAlarm();
        assertNotNull(poll);
        assertEquals(AlarmManager.INTERVAL_HOUR, poll.interval);
        assertEquals(DownloadUploadSyncService.class.getName(),
                shadowOf(poll.operation).getSavedIntent().getComponent().getClassName());

        // A package download alarm (request code 1) set before the app was updated is cancelled; the poll stays.
        PendingIntent zip = PendingIntent.getService(app, 1, new Intent(app, ZipDownloadService.class), PendingIntent.FLAG_IMMUTABLE);
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC, System.currentTimeMillis() + 60000, zip);
        assertEquals(2, alarms().getScheduledAlarms().size());
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        idle(200);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms().peekNextScheduledAlarm().interval);
    }

    @Test
    public void homeChecksForUpdatesAndPollsAndTheOfflineLimitClosesTheApp() throws Exception {
        GridActivity grid = DownloadsJobTest.openHome("jane.doe@example.com", "Secret#1");
        // The home's start: the hourly sync poll and an update check whose answer is the last good check.
        assertEquals(AlarmManager.INTERVAL_HOUR, alarms().peekNextScheduledAlarm().interval);
        // The hourly package fetch is set on the alarm that an update cancels.
        PendingIntent zip = PendingIntent.getService(grid, 1, new Intent(grid, ZipDownloadService.class), PendingIntent.FLAG_NO_CREATE);
        assertTrue(alarms().getScheduledAlarms().stream().anyMatch(alarm -> alarm.operation == zip && alarm.interval == AlarmManager.INTERVAL_HOUR));
        assertTrue(waitFor(10, () -> !DBManager.getInstance().getIntervalCheckDate(1).equals("")));
        assertTrue(DBManager.getInstance().getIntervalCheckDate(1).compareTo(daysAgo(0).substring(0, 10)) > 0);

        // Ended by the system, the background services set their restarts ten seconds and five days from now.
        long now = System.currentTimeMillis();
        Robolectric.buildService(BackGroundContentReciever.class).create().destroy();
        Robolectric.buildService(BackGroundContentReciever_New.class).create().destroy();
        assertEquals(2, alarms().getScheduledAlarms().stream().filter(alarm -> alarm.getTriggerAtMs() >= now + 10000).count());

        // Opened again on Wi-Fi, the home goes on with the upload that the user left running.
        UploadedVO upload = UploadsJobTest.upload("u8", "Shelf at noon", 500);
        upload.setUploading(true);
        DBManager.getInstance().saveFileUploading(upload);
        network(ConnectivityManager.TYPE_WIFI);
        open(GridActivity.class, new Intent(grid, GridActivity.class));
        Intent sent = dialogStarted(20);
        assertNotNull(sent);
        assertEquals(grid.getString(R.string.file_sent_succesfully), sent.getStringExtra("description"));

        // Offline for six days: the app opens as usual.
        network(null);
        setLastGoodCheck(daysAgo(6));
        open(GridActivity.class, new Intent(grid, GridActivity.class));
        assertNull(dialogStarted(3));

        // Offline for eight days: the app closes with the offline limit notice.
        setLastGoodCheck(daysAgo(8));
        GridActivity again = open(GridActivity.class, new Intent(grid, GridActivity.class)).get();
        Intent notice = dialogStarted(5);
        assertNotNull(notice);
        assertEquals(again.getString(R.string.offlinelimitexpired), notice.getStringExtra("description"));
        assertTrue(again.isFinishing());
    }

    /** The app's dialog screen if the app starts it within the seconds (other screens that it starts are passed over). */
    private static Intent dialogStarted(double seconds) throws InterruptedException {
        for (int step = 0; step < seconds * 10; step++) {
            idle(100);
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
                if (DialogThemeActivity.class.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
        }
        return null;
    }

    private static void setLastGoodCheck(String date) {
        net.sqlcipher.database.SQLiteStatement update = EncryptedDatabase.getDatabase()
                .compileStatement("UPDATE access_interval_check_table SET update_lastoffline_day = ? WHERE _id = 1");
        update.bindString(1, date);
        update.execute();
        update.close();
    }

    @Test
    public void offlineStartRecordsTheOfflineDayAndTheLimitAlarmClosesTheApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        signIn("jane.doe@example.com", "Secret#1");
        network(null);
        shadowOf(app).clearStartedServices();
        open(SplashScreenActivityNew.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        idle(500);
        assertTrue(runStartedServices().contains(BackGroundContentReciever.class.getName()));
        String today = daysAgo(0).substring(0, 10);
        assertTrue(DBManager.getInstance().getLastOfflineDate().startsWith(today));
        assertNull(alarms().peekNextScheduledAlarm());

        // Started again while still offline: an alarm is set for when the seven offline days are up.
        app.startService(new Intent(app, BackGroundContentReciever.class));
        runStartedServices();
        ShadowAlarmManager.ScheduledAlarm limit = alarms().peekNextScheduledAlarm();
        assertNotNull(limit);
        assertEquals(AlarmReciever.class.getName(), shadowOf(limit.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(limit.getTriggerAtMs() > System.currentTimeMillis() + 6 * 86400000L);

        // When it goes off with the device still offline, the app closes with the notice.
        shadowOf(app).clearNextStartedActivities();
        limit.operation.send();
        Intent notice = runUntilStarted(3);
        assertEquals(DialogThemeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(app.getString(R.string.offlinelimitexpired), notice.getStringExtra("description"));
        assertFalse(notice.getStringExtra("description").isEmpty());
    }
}
