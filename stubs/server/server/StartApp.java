// The host's part of starting the app on this machine, under Robolectric: it starts the stand-in server
// (BackendServer), points the app's server setting at it, starts the launcher activity named in the
// manifest, runs the app's clock, follows each activity that the app starts, and prints each screen (the
// activity and the texts that it shows), saving a picture of it under target/screens where Robolectric's
// native graphics can draw it. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package server;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** The system property through which the app's transport reaches another server (AppUtils.SERVER_URL_PROPERTY). */
    static final String SERVER_SETTING = "app.server.url";

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer();
        String base = server.start(Integer.getInteger("server.port", 0));
        System.setProperty(SERVER_SETTING, base);
        System.out.println("server: " + base);
        try {
            Application app = RuntimeEnvironment.getApplication();
            // A device has an id of its own; Robolectric's has none until the host gives it one.
            if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
                Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1d0c3e7b9f2468");
            }
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        } finally {
            server.stop();
        }
    }

    /** Starts the activity of the intent and each one that the app starts after it, and prints each screen. */
    static void open(Intent next) throws Exception {
        int seconds = Integer.getInteger("screen.seconds", 20);
        File screens = new File(System.getProperty("screens.dir", "target/screens"));
        screens.mkdirs();
        List<ActivityController<? extends Activity>> opened = new ArrayList<>();
        try {
            for (int n = 1; next != null && n <= Integer.getInteger("screen.max", 12); n++) {
                if (next.getComponent() == null) {
                    String[] asked = next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
                    System.out.println(asked != null ? "\nthe app asks the user for permissions: " + String.join(", ", asked)
                            : "\nthe app hands on to another app: " + next);
                    break;
                }
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next).setup();
                opened.add(controller);
                next = run(1);
                print(n, controller.get(), screens);
                if (next == null) {
                    next = run(seconds);
                }
            }
        } finally {
            for (int i = opened.size() - 1; i >= 0; i--) {
                try {
                    opened.get(i).pause().stop().destroy();
                } catch (Throwable e) {
                    // an activity that the app finished already
                }
            }
        }
    }

    /**
     * Runs the app's clock for up to the given seconds, in steps that also give its background tasks and
     * the server real time, and returns the first activity that the app starts meanwhile.
     */
    static Intent run(int seconds) throws InterruptedException {
        for (int step = 0; step < seconds * 10; step++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(15);
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null) {
                shadowOf(Looper.getMainLooper()).idle();
                return started;
            }
        }
        return null;
    }

    static void print(int n, Activity activity, File screens) {
        System.out.println("\nscreen " + n + ": " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        texts(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == activity) {
            System.out.println("  dialog:");
            texts(dialog.getWindow().getDecorView(), "    ");
        }
        File png = new File(screens, n + "-" + activity.getClass().getSimpleName() + ".png");
        try {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  picture: " + png.getPath());
        } catch (Throwable e) {
            System.out.println("  (no picture: " + e + ")");
        }
    }

    /** The texts of the shown views: text views and buttons, and the text or hint of input fields. */
    static void texts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            String text = field.getText().toString();
            System.out.println(indent + "[field] " + (text.isEmpty() ? "(hint) " + field.getHint() : text));
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                System.out.println(indent + text.toString().trim().replace("\n", " / "));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), indent);
            }
        }
    }
}
