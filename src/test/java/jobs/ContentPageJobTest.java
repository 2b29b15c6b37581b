/*
 * Robolectric tests that drive the content page (VideoScreenActivity) and the screens it leads to,
 * always as the user signed in by signInJane, and check each action against the server's JSON
 * snapshot. Most tests reach a page through openPage. openPage reuses the list helpers of
 * ContentListJobTest to get the intent a category row starts, then waits until the page's private
 * content field holds the requested content id. Taps are judged by the class of the next activity
 * the application starts. The started-activity queue is cleared just before each such tap, so an
 * earlier start is not mistaken for the one under test.
 */
package jobs;

import static jobs.ContentListJobTest.openCategory;
import static jobs.ContentListJobTest.row;
import static jobs.ContentListJobTest.rowOf;
import static jobs.ContentListJobTest.signInJane;
import static jobs.ContentListJobTest.tapInCategory;
import static jobs.ContentListJobTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CommentsDialogThemeActivity;
import com.cysaro.dronalite.activities.FormBuilderPagesActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NotificationScreen;
import com.cysaro.dronalite.activities.PdfViewerScreen;
import com.cysaro.dronalite.activities.QuizPagesActivity;
import com.cysaro.dronalite.activities.RecommendActivity;
import com.cysaro.dronalite.activities.SlideDeckPagesActivity;
import com.cysaro.dronalite.activities.UserListActivity;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.mondelez.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.DBManager;

@RunWith(RobolectricTestRunner.class)
public class ContentPageJobTest extends JobTestSupport {

    /** Opens the content page as the list's row starts it, and lets it load. */
    static VideoScreenActivity openPage(String catId, String name, String cid) throws InterruptedException {
        // tapInCategory gives the intent the category list's row would start. Asserting its target
        // first makes a wrong route fail here with a clear message, not later as a timeout in
        // waitFor.
        Intent intent = tapInCategory(catId, name, cid);
        assertEquals(VideoScreenActivity.class.getName(), intent.getComponent().getClassName());
        VideoScreenActivity page = open(VideoScreenActivity.class, intent).get();
        // The page loads its content asynchronously, so readiness is read from the private field
        // content by reflection and must match the requested cid. A page still showing no content
        // or another content does not count. Renaming that field in VideoScreenActivity breaks
        // every test that uses openPage.
        assertTrue(waitFor(60, () -> {
            com.cysaro.dronalite.vo.DataVO shown = org.robolectric.util.ReflectionHelpers.getField(page, "content");
            return shown != null && cid.equals(shown.getCid());
        }));
        // The extra idle lets work posted after the field is set run before callers read the
        // page's views.
        idle(200);
        return page;
    }

    /**
     * Returns the class name of the next started activity, or null when runUntilStarted finds none
     * within the given seconds. For example, startedClass(1) after the not-recommendable tap
     * returns null.
     */
    static String startedClass(double seconds) throws InterruptedException {
        Intent next = runUntilStarted(seconds);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void articleNewsletterAndWebUpdatePagesShowTheirText() throws Exception {
        signInJane();
        VideoScreenActivity article = openPage("1", "News", "1001");
        // The article's body and its title (1001) are both looked for among every text under the
        // page's decor view.
        assertTrue(waitFor(30, () -> texts(article.getWindow().getDecorView()).contains("The canteen on the ground floor opens on Monday.")));
        assertTrue(texts(article.getWindow().getDecorView()).contains("New canteen opens"));
        VideoScreenActivity letter = openPage("1", "News", "1002");
        assertTrue(waitFor(30, () -> texts(letter.getWindow().getDecorView()).contains("May newsletter")));
        // The web update (type wu) is published only now, so it is new to the home screen that
        // opens next. The server resolves {base} to its own address, as the home test's comparison
        // with server.baseUrl() shows.
        server.publish("{\"cid\":\"1014\",\"in_categories\":[\"1\"],\"type\":\"wu\",\"title\":\"Office move\","
                + "\"description\":\"We move in June.\",\"modify_date\":\"2024-05-03 09:00:00\",\"view\":\"0\",\"thumburl\":\"{base}/files/thumb1.png\"}");
        // A web update reaches the user as the home screen's pop-up of new pushed content.
        com.cysaro.dronalite.activities.GridActivity home = open(com.cysaro.dronalite.activities.GridActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.cysaro.dronalite.activities.GridActivity.class)).get();
        // The pop-up of pushed content is found by its fragment tag "Flash Message", the same tag
        // the home test reads as a FlashMessageFragment.
        assertTrue(waitFor(60, () -> home.getSupportFragmentManager().findFragmentByTag("Flash Message") != null));
        idle(500);
        // Clearing after the idle drops anything the home started on its own, so the next started
        // intent is the one from the Open button.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((android.support.v4.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("Flash Message"))
                .getView().findViewById(R.id.openButton).performClick();
        Intent opened = runUntilStarted(5);
        assertEquals("1014", opened.getStringExtra("cid"));
        // The update is opened straight from the button's intent, not through openPage. Its
        // description is the proof that the right content loaded.
        VideoScreenActivity update = open(VideoScreenActivity.class, opened).get();
        assertTrue(waitFor(60, () -> texts(update.getWindow().getDecorView()).contains("We move in June.")));
    }

    @Test
    public void embedWithDirectLinkOpensTheWebPage() throws Exception {
        signInJane();
        Intent intent = tapInCategory("1", "News", "1003");
        // Content 1003 is an embed with a direct link, so opening its page starts the web view at
        // once. That is why this test does not wait on the content field as openPage would.
        open(VideoScreenActivity.class, intent);
        Intent web = runUntilStarted(30);
        assertNotNull(web);
        assertEquals(ActionButtonWebview.class.getName(), web.getComponent().getClassName());
        // The URL is checked by its ending only, which keeps the server's base address out of the
        // assertion. The URL itself is the failure message.
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/files/article.html"));
    }

    @Test
    public void startButtonOpensTheSurveyFormPdfAndSlideScreens() throws Exception {
        signInJane();
        // Each case holds a category id, its name, a content id and the class its start button
        // must open. The content id is the assertion message, so a failing case names itself.
        String[][] cases = {{"3", "Your say", "1010", QuizPagesActivity.class.getName()},
                {"3", "Your say", "1011", FormBuilderPagesActivity.class.getName()},
                {"2", "Learning", "1004", PdfViewerScreen.class.getName()},
                {"2", "Learning", "1008", SlideDeckPagesActivity.class.getName()}};
        for (String[] c : cases) {
            VideoScreenActivity page = openPage(c[0], c[1], c[2]);
            // This clear drops the starts recorded while reaching the page, so startedClass(3)
            // sees only the start button's target.
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            click(page, R.id.startSurveySection);
            assertEquals(c[2], c[3], startedClass(3));
        }
    }

    @Test
    public void pendingFormResponsesAreSentWhenOnline() throws Exception {
        signInJane();
        // A form response for content 1011 in channel 7. Its f1 value is what later proves it
        // reached the server.
        String response = "{\"type\":\"formSubmit\",\"data\":{\"uid\":\"101\",\"cid\":\"1011\",\"channel_id\":\"7\","
                + "\"form_response_bunch\":[{\"f1\":\"Pune\",\"f2\":\"Train\"}]}}";
        // The submission is queued before the page opens, so the page finds it pending under this
        // content id and endpoint name.
        DBManager.insertPendingSubmission("1011", "ContentAccessed.aspx", response);
        VideoScreenActivity page = openPage("3", "Your say", "1011");
        // The page offers the pending submission in a dialog held in its private submitDialog
        // field. The dialog's primary button sends it.
        unnamed.MessageDialog dialog = org.robolectric.util.ReflectionHelpers.getField(page, "submitDialog");
        assertNotNull(dialog);
        dialog.primaryButton.performClick();
        // Sending is judged on both sides: the local queue for this id and endpoint empties, and
        // the server's snapshot text holds the submitted value.
        assertTrue(waitFor(60, () -> DBManager.getPendingSubmissions("1011", "ContentAccessed.aspx").isEmpty()));
        assertTrue(server.snapshot().toString(), server.snapshot().toString().contains("Pune"));
    }

    @Test
    public void likeAndBookmarkFromTheListAndThePageReachTheServer() throws Exception {
        signInJane();
        ListActivity screen = openCategory("1", "News");
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertTrue(waitFor(60, () -> list.getAdapter() != null && rowOf(list, "1001") >= 0));
        View card = row(list, rowOf(list, "1001"));
        card.findViewById(R.id.likeSection).performClick();
        card.findViewById(R.id.bookmarkSection).performClick();
        // Likes are keyed by content id, and bookmarks by user id. The id 101 is the signed-in
        // user's uid, as in the form response above.
        assertTrue(waitFor(60, () -> server.snapshot().optJSONObject("likes").has("1001")
                && server.snapshot().optJSONObject("bookmarks").optJSONArray("101") != null));
        assertTrue(DBManager.getInstance().isBookmarked("1001"));
        // A content that may not be recommended says so instead of opening the user list.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Content 1012 may not be recommended. Its row's tap only shows a toast, so
        // startedClass(1) must find no start.
        row(list, rowOf(list, "1012")).findViewById(R.id.recommendSection).performClick();
        assertEquals(screen.getString(R.string.content_not_recommendable), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, startedClass(1));

        VideoScreenActivity page = openPage("1", "News", "1002");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(page, R.id.topbarCommentSection);
        assertEquals(CommentsDialogThemeActivity.class.getName(), startedClass(3));
        click(page, R.id.worth_itSection);
        click(page, R.id.btn_Inside_BookmarkSection);
        // By now the user has bookmarked 1001 from the list and 1002 here, so the user's bookmark
        // array must hold two entries.
        assertTrue(waitFor(60, () -> server.snapshot().optJSONObject("likes").optJSONArray("1002") != null
                && server.snapshot().optJSONObject("bookmarks").optJSONArray("101").length() == 2));
        // A second tap takes the like back.
        click(page, R.id.worth_itSection);
        // The like array for 1002 stays in the snapshot but becomes empty once the second tap
        // takes the like back.
        assertTrue(waitFor(60, () -> server.snapshot().optJSONObject("likes").optJSONArray("1002").length() == 0));

        // The drawer's "Bookmarked" list shows both, newest bookmark first.
        android.os.Bundle bundle = new android.os.Bundle();
        // The list kind travels inside a Bundle under the extra "bundle", not as a top-level
        // extra.
        bundle.putString("type", "bookmarked");
        ListActivity marked = open(ListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("bundle", bundle)).get();
        ListView markedList = (ListView) marked.findViewById(R.id.listView);
        // 1002 was bookmarked after 1001, so newest-first puts 1001 at row 1 and 1002 at row 0.
        // Waiting for 1001 at row 1 also waits for both rows to be there.
        assertTrue(waitFor(60, () -> markedList.getAdapter() != null && rowOf(markedList, "1001") == 1));
        assertEquals(0, rowOf(markedList, "1002"));
        // Each bookmarked row shows its content's title.
        assertTrue(texts(row(markedList, 0)).contains("May newsletter"));
        assertTrue(texts(row(markedList, 1)).contains("New canteen opens"));
    }

    @Test
    public void commentsAreReadAndPostedWithCountsUpdatedAndAnEmptyCommentIsNotSent() throws Exception {
        signInJane();
        ListActivity screen = openCategory("1", "News");
        ListView list = (ListView) screen.findViewById(R.id.listView);
        assertTrue(waitFor(60, () -> list.getAdapter() != null && rowOf(list, "1001") >= 0));
        int position = rowOf(list, "1001");
        // Before any comment, the row's counts area is INVISIBLE rather than GONE, so it still
        // takes its place in the row.
        assertEquals(View.INVISIBLE, row(list, position).findViewById(R.id.likesCommentSection).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row(list, position).findViewById(R.id.commentSection).performClick();
        Intent intent = runUntilStarted(3);
        assertEquals(CommentsDialogThemeActivity.class.getName(), intent.getComponent().getClassName());
        // A copy of the start intent is kept. It serves as the request intent in receiveResult and
        // opens a second comments dialog at the end.
        Intent reopen = new Intent(intent);
        CommentsDialogThemeActivity comments = open(CommentsDialogThemeActivity.class, intent).get();
        // A GONE progress bar marks the end of loading the comments.
        assertTrue(waitFor(60, () -> comments.findViewById(R.id.progressbar).getVisibility() == View.GONE));
        EditText input = comments.findViewById(R.id.txtComment);
        input.setText("   ");
        click(comments, R.id.sendCommentSection);
        // A whitespace-only comment must not be sent. The idle gives any send time to reach the
        // server before its absence is asserted.
        idle(1000);
        assertFalse(server.snapshot().optJSONObject("comments").has("1001"));
        input.setText("Great news");
        click(comments, R.id.sendCommentSection);
        assertTrue(waitFor(60, () -> server.snapshot().optJSONObject("comments").has("1001")
                && texts(comments.getWindow().getDecorView()).contains("Great news")));
        comments.onBackPressed();
        // Back sets result code 11. Robolectric's receiveResult hands that result, with its
        // intent, to the list as onActivityResult would. The row must then show its counts, now
        // holding "1".
        assertEquals(11, shadowOf(comments).getResultCode());
        shadowOf(screen).receiveResult(reopen, 11, shadowOf(comments).getResultIntent());
        View counts = row(list, position).findViewById(R.id.likesCommentSection);
        assertEquals(View.VISIBLE, counts.getVisibility());
        assertTrue(texts(counts), texts(counts).contains("1"));

        // A new dialog reads the comment back from the server.
        CommentsDialogThemeActivity again = open(CommentsDialogThemeActivity.class, reopen).get();
        // The second dialog can show the comment only by reading it back from the server, since it
        // is a new activity.
        assertTrue(waitFor(60, () -> texts(again.getWindow().getDecorView()).contains("Great news")));
    }

    @Test
    public void recommendPicksUsersFromTheServerAndSendsThem() throws Exception {
        signInJane();
        VideoScreenActivity page = openPage("1", "News", "1001");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(page, R.id.bottomRecommendSection);
        Intent intent = runUntilStarted(3);
        assertEquals(UserListActivity.class.getName(), intent.getComponent().getClassName());
        UserListActivity users = open(UserListActivity.class, intent).get();
        ListView list = users.findViewById(R.id.aul_users_lists);
        // The user list comes from the server, so the chosen user's row is found by its text, not
        // by an assumed position.
        assertTrue(waitFor(60, () -> list.getAdapter() != null && texts(list).contains("Raj Kumar")));
        int raj = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains("Raj Kumar")) {
                raj = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(raj, null, list), raj, raj);
        click(users, R.id.aul_done_main_lay);
        assertTrue(waitFor(60, users::isFinishing));
        JSONObject sent = server.snapshot().getJSONArray("recommendations").getJSONObject(0);
        assertEquals("1001", sent.getString("cid"));
        // The recipients are compared as JSON text, so they must be exactly the one id 102, as a
        // string.
        assertEquals("[\"102\"]", sent.getJSONArray("to").toString());
    }

    @Test
    public void recommendAnUploadToAGroupWithAMessage() throws Exception {
        signInJane();
        // RecommendActivity is opened directly with a content id, with no content page in between.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecommendActivity.class).putExtra("cid", "1002");
        RecommendActivity screen = open(RecommendActivity.class, intent).get();
        android.widget.ExpandableListView list = screen.findViewById(R.id.recommendList);
        // Group 1 having children marks the end of loading. Done with nothing chosen must then
        // only show the no_user_selected toast.
        assertTrue(waitFor(60, () -> list.getExpandableListAdapter().getChildrenCount(1) > 0));
        click(screen, R.id.doneText);
        assertEquals(screen.getString(R.string.no_user_selected), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The app's groups are listed; group "Marketing" reaches Lee Wong.
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        // getPackedPositionForChild(0, 1) names child 1 of group 0 (the groups).
        // getFlatListPosition turns it into the flat position that performItemClick takes.
        list.performItemClick(null, list.getFlatListPosition(android.widget.ExpandableListView.getPackedPositionForChild(0, 1)), 0);
        click(screen, R.id.doneText);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        EditText message = null;
        // The message field is found as an EditText among the dialog's touchable views.
        for (View v : dialog.getWindow().getDecorView().getTouchables()) {
            if (v instanceof EditText) {
                message = (EditText) v;
            }
        }
        message.setText("Worth a read");
        ((unnamed.MessageDialog) dialog).primaryButton.performClick();
        assertTrue(waitFor(60, screen::isFinishing));
        JSONObject sent = server.snapshot().getJSONArray("recommendations").getJSONObject(0);
        // The recommendation must carry the typed message and user id 103, which the chosen group
        // reaches.
        assertTrue(sent.toString(), sent.toString().contains("Worth a read") && sent.toString().contains("103"));
    }

    @Test
    public void pushedCardLikesBookmarksCommentsAndRecommends() throws Exception {
        signInJane();
        // The extras mirror a pushed notification: its message, the content id, and fromDownloads
        // false.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationScreen.class)
                .putExtra("message", "New canteen opens").putExtra("cid", "1001").putExtra("fromDownloads", false);
        NotificationScreen card = open(NotificationScreen.class, intent).get();
        // The card's like control exists only once the card has loaded its content.
        assertTrue(waitFor(60, () -> card.findViewById(R.id.likeSection) != null));
        assertTrue(texts(card.getWindow().getDecorView()).contains("New canteen opens"));
        click(card, R.id.likeSection);
        click(card, R.id.bookmarkSection);
        assertTrue(waitFor(60, () -> server.snapshot().optJSONObject("likes").has("1001")
                && server.snapshot().optJSONObject("bookmarks").optJSONArray("101") != null));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(card, R.id.commentSection);
        // startedClass consumes the comments intent, so the following runUntilStarted sees only
        // the recommend tap's start.
        assertEquals(CommentsDialogThemeActivity.class.getName(), startedClass(3));
        click(card, R.id.recommendSection);
        Intent recommend = runUntilStarted(3);
        assertEquals(UserListActivity.class.getName(), recommend.getComponent().getClassName());
        // This screen passes the content to the user list under the extra "ContentId", not "cid".
        assertEquals("1001", recommend.getStringExtra("ContentId"));
    }
}
