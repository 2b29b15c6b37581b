package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cysaro.dronalite.activities.DHQSignInActivity;
import com.cysaro.dronalite.vo.DataVO;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.BackendServer;

/**
 * What the job tests share: the server replacement on this machine with the app's server setting pointed
 * at it, the app's clock run with real time for its background tasks, and a sign-in through the app's own
 * password screen.
 */
public abstract class JobTestSupport {

    protected BackendServer server;

    /**
     * One fixed order: the app starts as a new process would, on a device that does what Android and the
     * download library's service do there, and then the server starts.
     */
    @Before
    public void startDevice() throws Exception {
        startAsNewProcess();
        giveDeviceAnId();
        letDownloadServiceBind();
        server = new BackendServer();
        System.setProperty("app.server.url", server.start(0));
    }

    /** The app's process ends with the test, and its downloads and other background work with it; then the server stops. */
    @After
    public void stopDevice() throws InterruptedException {
        stopDownloads();
        server.stop();
        letBackgroundWorkEnd();
        System.clearProperty("app.server.url");
    }

    /**
     * The work that the test set going on the app's thread pools ends with it, as on a device it ends with the
     * process: the pools are static here, and work left in them would reopen the test's database for the
     * next test (EncryptedDatabase keeps the helper that it was opened with) or reach the next test's server.
     */
    private static void letBackgroundWorkEnd() throws InterruptedException {
        java.util.List<java.util.concurrent.ThreadPoolExecutor> pools = java.util.Arrays.asList(
                (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR,
                unnamed.ThreadPools.getInstance().primaryPool,
                org.robolectric.util.ReflectionHelpers.getField(unnamed.ThreadPools.getInstance(), "secondaryPool"));
        waitFor(30, () -> pools.stream().allMatch(pool -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty()));
    }

    /** Runs the main looper for up to the given seconds and returns the first activity started meanwhile. */
    protected static Intent runUntilStarted(double seconds) throws InterruptedException {
        for (int step = 0; step < seconds * 10; step++) {
            idle(100);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    /** Lets background tasks and the server run while the app's clock moves on by the given millis. */
    protected static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the looper until the condition is seen to hold or the seconds run out, on the app's clock and in
     * real time alike (downloads and background tasks need the real time); returns whether it was seen.
     */
    protected static boolean waitFor(double seconds, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int step = 0; step < seconds * 10; step++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle(100);
            Thread.sleep(80);
        }
        return condition.getAsBoolean();
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * What the system reports as the activity in front, set before the screen opens, as on a device: the app
     * asks before it shows a page or a file that it got ready meanwhile (Robolectric keeps no tasks).
     */
    protected static void onTop(Intent screen) {
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = screen.getComponent();
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setTasks(java.util.Collections.singletonList(task));
    }

    /** Signs in on the app's password screen and returns the intent of the screen that follows (MPIN). */
    protected static Intent signIn(String email, String password) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DHQSignInActivity.class).putExtra("email", email);
        DHQSignInActivity screen = open(DHQSignInActivity.class, intent).get();
        ((EditText) screen.findViewById(com.cysaro.mondelez.R.id.password_edittext)).setText(password);
        screen.findViewById(com.cysaro.mondelez.R.id.signin_button_section).performClick();
        return runUntilStarted(20);
    }

    /** The position of cid's row in a content list, or -1 while it is not listed. */
    protected static int position(ListView rows, String cid) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof DataVO && cid.equals(((DataVO) item).getCid())) {
                return i;
            }
        }
        return -1;
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
    }

    /** A device always has an ANDROID_ID (the app's device id); Robolectric leaves it unset. */
    private static void giveDeviceAnId() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * A device's system creates the download library's service when the app binds to it (file and
     * package downloads); Robolectric hands a bind no service unless told which.
     */
    private static final java.util.List<org.robolectric.android.controller.ServiceController<?>> downloadServices = new java.util.ArrayList<>();

    private static void letDownloadServiceBind() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // A device hands the connection over on its main thread, which runs all the time; here the test thread
        // runs it, and a bind from a background download would wait for it (and race with the download's start).
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        // Unbinding tells a device's app nothing; Robolectric would report the service lost, and the library
        // would then bind again in the background, to the ended test's service.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        for (Class<? extends android.app.Service> cls : java.util.Arrays.asList(
                com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class,
                com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService.class)) {
            Intent intent = new Intent(app, cls);
            downloadServices.add(Robolectric.buildService(cls, intent).create());
            android.os.IBinder binder = downloadServices.get(downloadServices.size() - 1).get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new android.content.ComponentName(app, cls), binder);
        }
        // On a device the service runs in its own process; here it shares the library's static message flow
        // with the app, and the service just made takes that flow over. The app's side gets it back.
        com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(new com.liulishuo.filedownloader.MessageSnapshotGate());
        // A device's storage has free space (the library checks it before it writes); Robolectric reports none.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir().getParentFile(), 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * Each test starts as a new process of the app would: no open database of an earlier test, a new
     * session state (AppState) and the start-up flags (AppConfig) at their first values, no receivers
     * (the support library's local broadcast hub is a static singleton that would otherwise hand later
     * tests' broadcasts to earlier tests' screens) and an empty download queue (the queue and the set of
     * running downloads are static, and a download that an earlier test left running would hold its slot),
     * and no screen that an earlier process asked for and never opened. A test that starts the app a second
     * time calls it too, as the user's next start is a new process.
     */
    protected static void startAsNewProcess() throws Exception {
        unnamed.DatabaseHelper.reset();
        java.lang.reflect.Field state = unnamed.AppState.class.getDeclaredField("instance");
        state.setAccessible(true);
        state.set(null, null);
        unnamed.AppConfig.isOnline = false;
        unnamed.AppConfig.hasPendingUpdate = false;
        unnamed.AppConfig.isLoggedIn = false;
        unnamed.AppConfig.isSyncing = false;
        unnamed.AppConfig.isRefreshing = false;
        unnamed.AppConfig.isUploading = false;
        unnamed.AppConfig.pendingRefresh = false;
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
        org.robolectric.util.ReflectionHelpers.setStaticField(unnamed.DownloaderQueueManager.class, "instance", null);
        ((java.util.Set<?>) org.robolectric.util.ReflectionHelpers.getStaticField(unnamed.DownloadStarter.Starter.class, "running")).clear();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /**
     * Android's part when the app starts one of its own services: each one asked for since the last call
     * is created and given its start command (an IntentService then works on its own thread). Returns the
     * class names of the services started.
     */
    protected static java.util.List<String> runStartedServices() throws ClassNotFoundException {
        java.util.List<String> started = new java.util.ArrayList<>();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
            String name = intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (name.startsWith("com.cysaro.")) {
                Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), intent).create().startCommand(0, 1);
                started.add(name);
            }
        }
        return started;
    }

    /** The app's process ends with the test, its downloads and the download service with it (the library's state is static). */
    private static void stopDownloads() {
        if (com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext() != null) {
            com.liulishuo.filedownloader.FileDownloader.getImpl().pauseAll();
            com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
        }
        downloadServices.forEach(org.robolectric.android.controller.ServiceController::destroy);
        downloadServices.clear();
    }
}
