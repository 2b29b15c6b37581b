package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.GridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MicroAppJobTest extends JobTestSupport {

    /** The view that shows text and takes clicks (a home tile), searched from root. */
    static View tile(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            View v = root;
            while (v != null && !v.hasOnClickListeners()) {
                v = v.getParent() instanceof View ? (View) v.getParent() : null;
            }
            return v;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = tile(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Intent home = HomeJobTest.reachHome();
        GridActivity grid = open(GridActivity.class, home).get();
        idle(3000);
        View t = tile(grid.getWindow().getDecorView(), "Leave planner");
        System.out.println("tile: " + t);
        t.performClick();
        Intent next = runUntilStarted(5);
        System.out.println("next: " + next + " " + next.getExtras());
        ActionButtonWebview web = open(ActionButtonWebview.class, next).get();
        for (int i = 0; i < 10; i++) { idle(2000); System.out.println("files: " + java.util.Arrays.toString(new java.io.File(web.getFilesDir(), "dhq/ZIPS").list()) + " " + unnamed.DBManager.getInstance().getDownloadPercentage("cat21")); }
        System.out.println("files: " + java.util.Arrays.toString(new java.io.File(web.getFilesDir(), "dhq/ZIPS").list()));
    }
}
