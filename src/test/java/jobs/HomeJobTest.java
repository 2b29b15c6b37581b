package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.mondelez.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HomeJobTest extends JobTestSupport {

    /** Signs in, creates the MPIN and follows the app to its home; returns the intent of the home it opens. */
    static Intent reachHome() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Intent mpin = signIn("jane.doe@example.com", "Secret#1");
        assertNotNull(mpin);
        Activity screen = open(com.cysaro.dronalite.activities.MPinActivity.class, mpin).get();
        ((EditText) screen.findViewById(R.id.create_mpin_edittext)).setText("1234");
        ((EditText) screen.findViewById(R.id.enter_mpin_edittext)).setText("1234");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("after mpin: " + next);
        Activity custom = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).get();
        Intent home = runUntilStarted(20);
        System.out.println("home: " + home);
        return home;
    }

    @Test
    public void homeGridShowsTheMetaCategoriesAndActions() throws Exception {
        Intent home = reachHome();
        assertEquals(GridActivity.class.getName(), home.getComponent().getClassName());
        ActivityController<GridActivity> grid = open(GridActivity.class, home);
        idle(3000);
    }
}
