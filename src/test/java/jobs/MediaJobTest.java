package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.dronalite.vo.DataVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppState;

/**
 * The media jobs: a video's stream, quality and download, background audio, a PDF, an image gallery and
 * a slide deck, each reached from the category list as a signed-in user opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaJobTest extends JobTestSupport {

    /** Signs in, opens the category's list as the home grid does and taps the row of cid; returns the detail screen's intent. */
    private Intent openFromList(String category, String categoryId, String cid) throws Exception {
        signIn("jane.doe@example.com", "Secret#1");
        Intent list = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("categoryname", category).putExtra("categoryid", categoryId).putExtra("categorydesc", "");
        ListActivity screen = open(ListActivity.class, list).get();
        ListView rows = (ListView) screen.findViewById(com.cysaro.mondelez.R.id.listView);
        assertTrue(waitFor(20, () -> rows.getAdapter() != null && position(rows, cid) >= 0));
        View row = rows.getAdapter().getView(position(rows, cid), null, rows);
        row.performClick();
        Intent next = runUntilStarted(5);
        assertNotNull(next);
        return next;
    }

    private static int position(ListView rows, String cid) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object item = rows.getAdapter().getItem(i);
            if (item instanceof DataVO && cid.equals(((DataVO) item).getCid())) {
                return i;
            }
        }
        return -1;
    }

    static void dump(View v, String ind) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof android.widget.TextView) System.out.println(ind + v.getClass().getSimpleName() + " " + ((android.widget.TextView) v).getText());
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), ind);
    }

    @Test
    public void explore() throws Exception {
        Intent next = openFromList("Learning", "2", "1005");
        System.out.println("NEXT " + next + " " + next.getExtras());
        VideoScreenActivity screen = open(VideoScreenActivity.class, next).get();
        idle(3000);
        Intent n2 = runUntilStarted(3);
        System.out.println("N2 " + n2);
        dump(screen.getWindow().getDecorView(), "  ");
    }
}
