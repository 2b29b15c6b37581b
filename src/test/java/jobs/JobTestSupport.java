package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.cysaro.dronalite.activities.DHQSignInActivity;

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

    @Before
    public void startServer() throws Exception {
        server = new BackendServer();
        System.setProperty("app.server.url", server.start(0));
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("app.server.url");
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

    /** Runs the looper until the condition holds or the seconds run out; returns whether it holds. */
    protected static boolean waitFor(double seconds, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int step = 0; step < seconds * 10 && !condition.getAsBoolean(); step++) {
            idle(100);
        }
        return condition.getAsBoolean();
    }

    protected static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Signs in on the app's password screen and returns the intent of the screen that follows (MPIN). */
    protected static Intent signIn(String email, String password) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DHQSignInActivity.class).putExtra("email", email);
        DHQSignInActivity screen = open(DHQSignInActivity.class, intent).get();
        ((EditText) screen.findViewById(com.cysaro.mondelez.R.id.password_edittext)).setText(password);
        screen.findViewById(com.cysaro.mondelez.R.id.signin_button_section).performClick();
        return runUntilStarted(20);
    }

    protected static void click(Activity screen, int id) {
        View view = screen.findViewById(id);
        view.performClick();
    }

    /** A device always has an ANDROID_ID (the app's device id); Robolectric leaves it unset. */
    @Before
    public void giveDeviceAnId() {
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * A device's system creates the download library's service when the app binds to it (file and
     * package downloads); Robolectric hands a bind no service unless told which.
     */
    @Before
    public void letDownloadServiceBind() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // On a device the service runs in its own process; here it shares the library's static message flow
        // with the app, whose receiver (set once, when the library first starts a download) must stay the app's.
        Object appSide = org.robolectric.util.ReflectionHelpers.getField(
                com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl(), "receiver");
        for (Class<? extends android.app.Service> cls : java.util.Arrays.asList(
                com.liulishuo.filedownloader.services.FileDownloadService.SeparateProcessService.class,
                com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService.class)) {
            Intent intent = new Intent(app, cls);
            android.os.IBinder binder = Robolectric.buildService(cls, intent).create().get().onBind(intent);
            shadowOf(app).setComponentNameAndServiceForBindService(new android.content.ComponentName(app, cls), binder);
        }
        if (appSide != null) {
            com.liulishuo.filedownloader.message.MessageSnapshotFlow.getImpl().setReceiver(
                    (com.liulishuo.filedownloader.message.MessageSnapshotFlow.MessageReceiver) appSide);
        }
        // A device's storage has free space (the library checks it before it writes); Robolectric reports none.
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getFilesDir().getParentFile(), 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * Each test starts as a new process of the app would: no open database of an earlier test, a new
     * session state (AppState) and the start-up flags (AppConfig) at their first values.
     */
    @Before
    public void startAsNewProcess() throws Exception {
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

    /**
     * A new process has no receivers yet: the support library's local broadcast hub is a static
     * singleton that would otherwise hand later tests' broadcasts to earlier tests' screens.
     */
    @Before
    public void forgetLocalReceivers() {
        org.robolectric.util.ReflectionHelpers.setStaticField(android.support.v4.content.LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * A new process has an empty download queue: the queue and the set of running downloads are static,
     * and a download that an earlier test left running would otherwise hold the queue's slot.
     */
    @Before
    public void emptyDownloadQueue() {
        org.robolectric.util.ReflectionHelpers.setStaticField(unnamed.DownloaderQueueManager.class, "instance", null);
        ((java.util.Set<?>) org.robolectric.util.ReflectionHelpers.getStaticField(unnamed.DownloadStarter.Starter.class, "running")).clear();
    }

    /** The app's process ends with the test, and its downloads with it (the download library's state is static). */
    @After
    public void stopDownloads() {
        if (com.liulishuo.filedownloader.util.FileDownloadHelper.getAppContext() != null) {
            com.liulishuo.filedownloader.FileDownloader.getImpl().pauseAll();
            com.liulishuo.filedownloader.FileDownloader.getImpl().unBindService();
        }
    }
}
