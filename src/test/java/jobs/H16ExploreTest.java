package jobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.activities.*;
import com.cysaro.mondelez.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class H16ExploreTest extends JobTestSupport {

    static String dialogText() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        if (d == null) return "(none)";
        StringBuilder b = new StringBuilder();
        texts(d.getWindow().getDecorView(), b);
        return b.toString();
    }
    static void texts(android.view.View v, StringBuilder b) {
        if (v instanceof android.widget.TextView) b.append(((android.widget.TextView) v).getText()).append(" | ");
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) texts(((android.view.ViewGroup) v).getChildAt(i), b);
    }

    @Test
    public void explore() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        System.out.println("clock: sys=" + System.currentTimeMillis() + " elapsedOfNow=" + unnamed.AppUtils.getElapsedMillisSince(app, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date())));
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(SplashScreenActivityNew.class, launch);
        Intent next = runUntilStarted(20);
        System.out.println("splash -> " + next);
        TestimonialNew t = open(TestimonialNew.class, next).get();
        t.findViewById(R.id.continue_button_section).performClick();
        System.out.println("empty: " + dialogText());
        ((EditText) t.findViewById(R.id.enter_email_edittext)).setText("nobody@example.com");
        t.findViewById(R.id.fl_term_condition_checkbox).performClick();
        t.findViewById(R.id.continue_button_section).performClick();
        idle(2000);
        System.out.println("unknown: " + dialogText() + " next=" + shadowOf(app).getNextStartedActivity());
        ((EditText) t.findViewById(R.id.enter_email_edittext)).setText("left.company@example.com");
        t.findViewById(R.id.continue_button_section).performClick();
        idle(2000);
        System.out.println("deactivated: " + dialogText());
        ((EditText) t.findViewById(R.id.enter_email_edittext)).setText("jane.doe@example.com");
        t.findViewById(R.id.continue_button_section).performClick();
        next = runUntilStarted(10);
        System.out.println("email -> " + next + " " + next.getExtras());
        DHQSignInActivity s = open(DHQSignInActivity.class, next).get();
        ((EditText) s.findViewById(R.id.password_edittext)).setText("wrong");
        s.findViewById(R.id.signin_button_section).performClick();
        idle(2000);
        System.out.println("wrong pw: " + dialogText());
        ((EditText) s.findViewById(R.id.password_edittext)).setText("Secret#1");
        s.findViewById(R.id.signin_button_section).performClick();
        next = runUntilStarted(10);
        System.out.println("signin -> " + next + " " + next.getExtras() + " testimonial finishing=" + t.isFinishing());
        MPinActivity m = open(MPinActivity.class, next).get();
        ((EditText) m.findViewById(R.id.create_mpin_edittext)).setText("1234");
        ((EditText) m.findViewById(R.id.enter_mpin_edittext)).setText("1234");
        next = runUntilStarted(5);
        System.out.println("mpin -> " + next);
        Activity home = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
        next = runUntilStarted(20);
        System.out.println("customhome -> " + next);
        // restart the app
        open(SplashScreenActivityNew.class, launch);
        next = runUntilStarted(20);
        System.out.println("restart splash -> " + next);
    }
}
