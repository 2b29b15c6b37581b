package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.mondelez.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppState;

@RunWith(RobolectricTestRunner.class)
public class ContentListJobTest extends JobTestSupport {

    /** All texts shown under a view, joined by "|". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** The list's row at the position, laid out by its adapter. */
    static View row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.measure(1080, 400);
        return row;
    }

    /** The category screen as the home screen's tile opens it. */
    static ListActivity openCategory(String id, String name) {
        AppState.getInstance().userName = name;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("categoryname", name).putExtra("categoryid", id).putExtra("categorydesc", "");
        return open(ListActivity.class, intent).get();
    }

    @org.junit.Before
    public void logToStdout() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        unnamed.AppConfig.debugMode = true;
    }

    @Test
    public void categoryListShowsServerContentsAndOpensAnItem() throws Exception {
        Intent mp = signIn("jane.doe@example.com", "Secret#1");
        System.out.println("SIGNIN -> " + mp + " " + mp.getExtras());
        ListActivity screen = openCategory("1", "News");
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertTrue(waitFor(15, () -> list.getAdapter() != null && list.getAdapter().getCount() >= 4));
        String shown = texts(row(list, 0)) + texts(row(list, 1));
        assertTrue(shown, shown.contains("New canteen opens") && shown.contains("May newsletter"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row(list, 1).performClick();
        Intent next = runUntilStarted(3);
        assertEquals(VideoScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1002", next.getStringExtra("cid"));
    }
}
