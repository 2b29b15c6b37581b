/*
 * Exercises the category list screen and its inbox mode against the inherited test server: server
 * rows and opening an item, the cached list while offline, paging on scroll, pull to refresh, an
 * unknown category, and reading and deleting inbox items. The helpers open screens with the extras
 * the home screen uses, lay out adapter rows by hand so their texts and click listeners can be
 * used without a real layout pass, find rows by cid, and switch the shadowed network between Wi-Fi
 * and none. Most tests first call signInJane so that the sign-in's background loading has finished
 * before a list opens. The last test opens a list without that wait.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import unnamed.DBManager;

@RunWith(RobolectricTestRunner.class)
public class ContentListJobTest extends JobTestSupport {

    /** All texts shown under a view, joined by "|". */
    static String texts(View view) {
        // Only the visible check can return early, and it returns "" for the whole subtree, so a
        // hidden group hides all the texts inside it. For a visible group holding TextViews "A"
        // and "B", the result is "A|B|", in depth-first order.
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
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
        // A null convertView makes the adapter build a new row on every call, so two calls for one
        // position give two separate views, each with its own listeners.
        View row = list.getAdapter().getView(position, null, list);
        // Raw ints passed as MeasureSpecs have mode bits of zero, which means UNSPECIFIED, so 1080
        // and 400 act only as size hints.
        row.measure(1080, 400);
        return row;
    }

    /** The category screen as the home screen's tile opens it. */
    static ListActivity openCategory(String id, String name) {
        // The shared AppState singleton is written before the screen is built, so the screen sees
        // this name from its first lifecycle step.
        AppState.getInstance().userName = name;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("categoryname", name).putExtra("categoryid", id).putExtra("categorydesc", "");
        return open(ListActivity.class, intent).get();
    }

    /**
     * Signs Jane in and lets the sign-in's background loading of the app's details (which replaces the
     * session's content lists) end, as it has by the time a user reaches a category.
     */
    static void signInJane() throws InterruptedException {
        // A one-element array lets the anonymous receiver set the flag, because a captured local
        // must be effectively final.
        final boolean[] done = new boolean[1];
        // The receiver is registered before sign-in starts, so the finishing broadcast cannot
        // arrive before anything is listening for it.
        android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context context, Intent intent) {
                        done[0] = true;
                    }
                }, new android.content.IntentFilter("action_app_meta_finished"));
        assertNotNull(signIn("jane.doe@example.com", "Secret#1"));
        // The receiver is never unregistered, so it stays registered for the rest of the test.
        assertTrue(waitFor(60, () -> done[0]));
        idle(500);
        // Clearing the queue means the next runUntilStarted sees only activities the test itself
        // causes, not ones started during sign-in.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** The row of the list that shows the content with this cid (or -1). */
    static int rowOf(ListView list, String cid) {
        // A linear scan that skips items that are not DataVO, such as header or loading entries,
        // and returns the first match.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.cysaro.dronalite.vo.DataVO && cid.equals(((com.cysaro.dronalite.vo.DataVO) item).getCid())) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the category's list, waits for its rows and taps the row of cid; returns the intent started. */
    static Intent tapInCategory(String catId, String name, String cid) throws InterruptedException {
        ListActivity screen = openCategory(catId, name);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The row index is looked up again after the wait, because rows can still be arriving
        // while the wait runs.
        assertTrue(waitFor(60, () -> list.getAdapter() != null && rowOf(list, cid) >= 0));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row(list, rowOf(list, cid)).performClick();
        return runUntilStarted(3);
    }

    static void setOnline(boolean online) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as connected when online; offline sets no active network at all,
        // rather than a disconnected one.
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED) : null);
    }

    @Test
    public void categoryListShowsServerContentsAndOpensAnItem() throws Exception {
        signInJane();
        ListActivity screen = openCategory("1", "News");
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // At least four rows must arrive before the first two are read.
        assertTrue(waitFor(60, () -> list.getAdapter() != null && list.getAdapter().getCount() >= 4));
        String shown = texts(row(list, 0)) + texts(row(list, 1));
        assertTrue(shown, shown.contains("New canteen opens") && shown.contains("May newsletter"));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row(list, 1).performClick();
        Intent next = runUntilStarted(3);
        assertEquals(VideoScreenActivity.class.getName(), next.getComponent().getClassName());
        // The second row opens the video screen with its cid "1002" as a string extra.
        assertEquals("1002", next.getStringExtra("cid"));
    }

    @Test
    public void offlineTheCachedListIsShownWithTheOfflineNotice() throws Exception {
        signInJane();
        ListActivity first = openCategory("1", "News");
        ListView firstList = (ListView) first.findViewById(R.id.listView);
        assertTrue(waitFor(60, () -> firstList.getAdapter() != null && firstList.getAdapter().getCount() >= 4));
        // The first opening fills the cache while online; only the second opening, made offline,
        // checks the offline behaviour.
        setOnline(false);
        ListActivity screen = openCategory("1", "News");
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertTrue(waitFor(5, () -> ((TextView) screen.findViewById(R.id.content_stats)).getText().length() > 0));
        assertEquals(screen.getString(R.string.you_are_offline), ((TextView) screen.findViewById(R.id.content_stats)).getText().toString());
        assertTrue(rowOf(list, "1001") >= 0 && rowOf(list, "1012") >= 0);
        // Offline a like is not taken.
        row(list, rowOf(list, "1001")).findViewById(R.id.likeSection).performClick();
        idle(500);
        // The like tap is ignored offline, so the item is not stored as a favourite.
        assertFalse(DBManager.getInstance().isBookmarkFav("1001"));
    }

    @Test
    public void pagingAndPullToRefreshBringMoreContentAndAnUnknownCategoryGetsTheServerNotice() throws Exception {
        signInJane();
        // i stays a single digit, so the concatenation gives the cids "1101" to "1108".
        for (int i = 1; i <= 8; i++) {
            server.publish("{\"cid\":\"110" + i + "\",\"in_categories\":[\"1\"],\"type\":\"article\",\"title\":\"Older news " + i
                    + "\",\"description\":\"\",\"modify_date\":\"2024-03-0" + i + " 09:00:00\",\"view\":\"0\"}");
        }
        ListActivity screen = openCategory("1", "News");
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertTrue(waitFor(60, () -> list.getAdapter() != null && rowOf(list, "1103") >= 0));
        // The first page holds ten; scrolling to its end asks for the rest from the eleventh on.
        assertTrue(rowOf(list, "1101") < 0);
        // The list's private scroll listener is read by reflection so the test can report a scroll
        // to the end directly. onScroll with first 0 and visible equal to total means the last row
        // is in view; it is called again on each poll because one call may only start a single
        // page load.
        android.widget.AbsListView.OnScrollListener scroll = org.robolectric.util.ReflectionHelpers.getField(list, "mOnScrollListener");
        assertTrue(waitFor(60, () -> {
            scroll.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
            return rowOf(list, "1101") >= 0 && rowOf(list, "1102") >= 0;
        }));
        // At the end the server has no more: the loading row goes.
        assertTrue(waitFor(60, () -> {
            scroll.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
            // No footer views means the loading row was removed once the server had no further
            // page.
            return list.getFooterViewsCount() == 0;
        }));

        server.publish("{\"cid\":\"1013\",\"in_categories\":[\"1\"],\"type\":\"article\",\"title\":\"Parking rules\","
                + "\"description\":\"New spaces.\",\"modify_date\":\"2024-05-03 09:00:00\",\"view\":\"0\"}");
        android.support.v4.widget.SwipeRefreshLayout swipe = screen.findViewById(R.id.swipe_container);
        // The refresh listener is called directly by reflection, skipping the swipe gesture.
        org.robolectric.util.ReflectionHelpers.<android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The newly published item must come first, at row 0.
        assertTrue(waitFor(60, () -> rowOf(list, "1013") == 0));

        ListActivity unknown = openCategory("99", "Gone");
        assertTrue(waitFor(60, () -> ((TextView) unknown.findViewById(R.id.content_stats)).getText().length() > 0));
        // An unknown category id ("99") shows the server-unreachable text in content_stats instead
        // of rows.
        assertEquals(unknown.getString(R.string.server_unreachable), ((TextView) unknown.findViewById(R.id.content_stats)).getText().toString());
    }

    @Test
    public void inboxShowsPushedItemsOpensOneAsReadAndDeletesAnother() throws Exception {
        signInJane();
        // As the home screen's inbox button opens it.
        AppState.getInstance().isPlaying = true;
        org.robolectric.android.controller.ActivityController<ListActivity> controller = open(ListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListActivity.class).putExtra("isInbox", true));
        ListActivity inbox = controller.get();
        ListView list = (ListView) inbox.findViewById(R.id.listView);
        assertTrue(waitFor(60, () -> list.getAdapter() != null && rowOf(list, "1001") >= 0));
        // The row count is passed as the failure message, so a failure shows how many rows had
        // loaded.
        assertEquals("" + list.getAdapter().getCount(), 0, rowOf(list, "1001"));
        View first = row(list, 0);
        // The first inbox item shows its unread marker before it is opened.
        assertEquals(View.VISIBLE, first.findViewById(R.id.read_unread_textview).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        first.performClick();
        Intent page = runUntilStarted(3);
        assertEquals(VideoScreenActivity.class.getName(), page.getComponent().getClassName());
        // The item is marked read in the adapter as soon as it is tapped, before its screen is
        // opened.
        assertTrue(((com.cysaro.dronalite.vo.DataVO) list.getAdapter().getItem(0)).isRead());
        open(VideoScreenActivity.class, page);
        // The pattern matches any flat JSON object in the server's inbox array for key "101" that
        // contains "is_read":true. [^{}] keeps the match within a single object.
        assertTrue(waitFor(60, () -> server.snapshot().optJSONObject("inbox").optJSONArray("101").toString()
                .matches(".*\\{[^{}]*\"is_read\":true[^{}]*\\}.*")));

        // Scrolling to the end loads the older items after the last inbox_id shown.
        assertTrue(rowOf(list, "1011") < 0);
        android.widget.AbsListView.OnScrollListener scroll = org.robolectric.util.ReflectionHelpers.getField(list, "mOnScrollListener");
        assertTrue(waitFor(60, () -> {
            scroll.onScroll(list, 0, list.getAdapter().getCount(), list.getAdapter().getCount());
            return rowOf(list, "1011") >= 0;
        }));

        // Offline the delete fails: the app says so and the row stays.
        int before = server.snapshot().getJSONObject("inbox").getJSONArray("101").length();
        String deleted = ((com.cysaro.dronalite.vo.DataVO) list.getAdapter().getItem(1)).getCid();
        setOnline(false);
        row(list, 1).findViewById(R.id.deleteCardSecton).performClick();
        // The delete only proceeds after the confirm dialog's primary button is pressed.
        inbox.messageDialog.primaryButton.performClick();
        assertTrue(waitFor(30, () -> inbox.getString(R.string.problem_occured_action_not_completed)
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
        // After the failed delete, the item is still at row 1.
        assertEquals(1, rowOf(list, deleted));
        setOnline(true);
        row(list, 1).findViewById(R.id.deleteCardSecton).performClick();
        inbox.messageDialog.primaryButton.performClick();
        assertTrue(waitFor(60, () -> rowOf(list, deleted) < 0));
        assertEquals(before - 1, server.snapshot().getJSONObject("inbox").getJSONArray("101").length());
        assertFalse(server.snapshot().getJSONObject("inbox").getJSONArray("101").toString().contains("\"cid\":\"" + deleted + "\""));
    
        // A content pushed meanwhile is on top when the inbox comes back to the front.
        server.publish("{\"cid\":\"1013\",\"in_categories\":[\"1\"],\"type\":\"article\",\"title\":\"Parking rules\","
                + "\"description\":\"New spaces.\",\"modify_date\":\"2024-05-03 09:00:00\",\"view\":\"0\"}");
        // Pausing and resuming the controller brings the inbox back to the front, and that reload
        // puts the newly pushed item at row 0.
        controller.pause().resume();
        assertTrue(waitFor(60, () -> rowOf(list, "1013") == 0));
    }

    @Test
    public void aListOpenedRightAfterSignInShowsItsRows() throws Exception {
        // A quick user opens the category while the app meta asked for at sign-in is still on its way.
        assertNotNull(signIn("jane.doe@example.com", "Secret#1"));
        // No signInJane wait here, so the list opens while the sign-in's background loading may
        // still be running.
        ListActivity screen = openCategory("1", "News");
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertTrue(waitFor(60, () -> list.getAdapter() != null && rowOf(list, "1001") >= 0 && rowOf(list, "1002") >= 0));
        // The idle gives any late background loading time to replace the rows before the final
        // checks.
        idle(2000);
        // All of the category's own rows, and none of another category's.
        assertTrue(rowOf(list, "1001") >= 0 && rowOf(list, "1003") >= 0 && rowOf(list, "1012") >= 0);
        // The cid "1004" must not appear among this category's rows.
        assertEquals(-1, rowOf(list, "1004"));
    }
}
