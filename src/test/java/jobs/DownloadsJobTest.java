package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaro.dronalite.activities.DownloadManager;
import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.activities.MPinActivity;
import com.cysaro.mondelez.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DBManager;

@RunWith(RobolectricTestRunner.class)
public class DownloadsJobTest extends JobTestSupport {

    static GridActivity home(String email, String password) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Activity mpin = open(MPinActivity.class, signIn(email, password)).get();
        ((EditText) mpin.findViewById(R.id.create_mpin_edittext)).setText("1234");
        ((EditText) mpin.findViewById(R.id.enter_mpin_edittext)).setText("1234");
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("after mpin " + next);
        open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        Intent home = runUntilStarted(20);
        System.out.println("home " + home);
        return open(GridActivity.class, home).get();
    }

    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) System.out.println(ind + v.getClass().getSimpleName() + " " + ((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }

    @Test
    public void explore() throws Exception {
        GridActivity grid = home("raj.kumar@example.com", "Secret#2");
        idle(2000);
        View item = withText(grid.getWindow().getDecorView(), grid.getString(R.string.my_downloads));
        System.out.println("item " + item);
        tap(item);
        Intent dm = runUntilStarted(3);
        System.out.println("dm " + dm + " " + dm.getBundleExtra("bundle"));
        DownloadManager screen = open(DownloadManager.class, dm).get();
        idle(3000);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        System.out.println("count " + list.getAdapter().getCount());
        dump(screen.getWindow().getDecorView(), "");
        View row = list.getAdapter().getView(0, null, list);
        dump(row, "ROW ");
        row.performClick();
        idle(200);
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dump(d.getWindow().getDecorView(), "DLG ");
    }
}
