/*
 * Runs a quiz, a survey and a form from their content pages under Robolectric, checking what the
 * server receives and what is kept locally while offline. Each test signs in and waits for the app
 * meta, opens the "Your say" list and taps a row by cid, then starts the screen from the content
 * page's start button. Two helpers search the view tree depth-first, by text or by view class, to
 * reach controls inside pagers and list rows. The network is cut and restored by setOnline, which
 * keeps the saved NetworkInfo in a static field, so setOnline(false) must come before
 * setOnline(true). ProfileSettingsJobTest shares these static helpers for sign-in, dialogs and
 * notices.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.FormBuilderPagesActivity;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.QuizPagesActivity;
import com.cysaro.dronalite.activities.VideoScreenActivity;
import com.cysaro.mondelez.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.DBManager;

/**
 * Quizzes and surveys (QuizPagesActivity) and forms (FormBuilderPagesActivity), each started from its
 * content page as the "Your say" list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class QuizFormJobTest extends JobTestSupport {

    /** Signs in and waits until the app meta that sign-in asks for has come (it replaces the session's content lists). */
    static void signInSettled() throws Exception {
        // A one-element array lets the anonymous receiver set a flag the waiting lambda can read.
        // The receiver is registered before signing in so the meta broadcast cannot be missed.
        boolean[] meta = {false};
        android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        meta[0] = true;
                    }
                }, new android.content.IntentFilter("action_app_meta_finished"));
        // signIn returns non-null on success.
        assertNotNull(signIn("jane.doe@example.com", "Secret#1"));
        assertTrue(waitFor(20, () -> meta[0]));
    }

    /** Opens the "Your say" list as the home grid does and taps the row of cid; returns its content page. */
    static VideoScreenActivity openFromList(String cid) throws Exception {
        // These extras repeat what the home grid sends for the "Your say" category, id "3".
        Intent list = new Intent(RuntimeEnvironment.getApplication(), ListActivity.class)
                .putExtra("categoryname", "Your say").putExtra("categoryid", "3").putExtra("categorydesc", "");
        ListView rows = (ListView) open(ListActivity.class, list).get().findViewById(R.id.listView);
        // Waits up to 60 for the list's adapter to exist and hold a row for cid.
        assertTrue(waitFor(60, () -> rows.getAdapter() != null && position(rows, cid) >= 0));
        // The row's view is fetched from the adapter at cid's position and clicked. The next
        // started intent must be the content page.
        rows.getAdapter().getView(position(rows, cid), null, rows).performClick();
        Intent page = runUntilStarted(5);
        assertEquals(VideoScreenActivity.class.getName(), page.getComponent().getClassName());
        VideoScreenActivity content = open(VideoScreenActivity.class, page).get();
        // The content page is ready once its survey section is shown. The extra second of idling
        // lets its remaining work finish before the caller clicks.
        assertTrue(waitFor(30, () -> content.findViewById(R.id.surveySection).isShown()));
        idle(1000);
        return content;
    }

    /** The content page's start button; returns the screen that it starts, or null. */
    static <T extends Activity> T start(VideoScreenActivity page, Class<T> screen) throws Exception {
        // Returns null if nothing starts within 3, which is how a test proves the button no longer
        // starts the screen.
        click(page, R.id.startSurveySection);
        Intent next = runUntilStarted(3);
        if (next == null) {
            return null;
        }
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return open(screen, next).get();
    }

    /** The visible view under root that shows this text. */
    static View withText(View root, String text) {
        // Searches depth-first in pre-order and returns the first TextView whose trimmed text
        // equals text, so " Three " matches "Three". Visibility is not checked.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static <T extends View> T first(View root, Class<T> kind) {
        // Checks only the candidate's own visibility, not its parents'. Search order is
        // depth-first and pre-order, as in withText.
        if (kind.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return kind.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), kind);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the button of the app's latest message dialog (R.id.yes, R.id.no ...). */
    static void answerDialog(int button) {
        // Throws NullPointerException if no dialog has been shown or the button id is not in it.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** The app's notice dialog that comes next: its intent, checked to carry this text. */
    static Intent notice(String text) throws Exception {
        // Waits up to 15 for the next started intent, which must be a DialogThemeActivity carrying
        // text as its "description".
        Intent next = runUntilStarted(15);
        assertNotNull(next);
        assertEquals(DialogThemeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(text, next.getStringExtra("description"));
        return next;
    }

    /**
     * Holds the network saved by the last setOnline(false); it is null until then.
     */
    private static NetworkInfo network;

    /**
     * Going offline saves the active network and clears it. Going online puts back whatever was
     * saved, so calling this with true first leaves no network.
     */
    static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!online) {
            network = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Keeps only the server's quiz attempts for cid, in the order the server stored them.
     */
    JSONArray attempts(String cid) throws Exception {
        JSONArray all = server.snapshot().getJSONArray("quiz_attempts"), mine = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString("cid").equals(cid)) {
                mine.put(all.getJSONObject(i));
            }
        }
        return mine;
    }

    @Test
    public void quizIsAnsweredSubmittedReviewedAndLimitedToItsAttempts() throws Exception {
        signInSettled();
        VideoScreenActivity page = openFromList("1009");
        QuizPagesActivity quiz = start(page, QuizPagesActivity.class);
        View pages = quiz.findViewById(R.id.quizViewPager);
        // Tapping the wrong answer first checks that the later choice replaces it. The sent score
        // is 3, and the first answer's options are ["2"].
        withText(pages, "Four").performClick();       // MCQ: first a wrong choice, then the right one
        withText(pages, "Three").performClick();
        withText(pages, "June").performClick();        // MRQ: June and July
        withText(pages, "July").performClick();
        // the dropdown question keeps its first choice, "Price list"
        click(quiz, R.id.submitSection);
        answerDialog(R.id.yes);
        Intent done = notice(text(R.string.survey_completed));
        // Notice type 27 offers to show the answers.
        assertEquals(27, done.getIntExtra("type", 0));  // quiz mode "p": offers to show the answers
        JSONObject attempt = attempts("1009").getJSONObject(0);
        assertEquals(3, attempt.getInt("score"));
        assertEquals("[\"2\"]", attempt.getJSONArray("answers").getJSONObject(0).getJSONArray("o").toString());
        // No attempt is counted locally once it has been sent.
        assertEquals(0, DBManager.getInstance().getQuizAttemptCount("1009"));
        assertTrue(quiz.isFinishing());

        // "Show answers" opens the quiz read-only with the stored answers marked right or wrong
        open(DialogThemeActivity.class, done).get().findViewById(R.id.noSection).performClick();
        Intent review = runUntilStarted(3);
        assertTrue(review.getBooleanExtra("show_ans", false));
        View marked = open(QuizPagesActivity.class, review).get().findViewById(R.id.quizViewPager);
        CompoundButton three = (CompoundButton) withText(marked, "Three"), four = (CompoundButton) withText(marked, "Four");
        assertTrue(three.isChecked());
        assertFalse(four.isChecked());
        assertFalse(three.isClickable());
        // Index 2 of the compound drawables is the right-hand one, and on Four it is the
        // wrong-answer icon. Three stays checked, and clicks on it are off.
        assertEquals(R.mipmap.img_wrong_answer, shadowOf(four.getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals(net.sqlcipher.R.layout.main, shadowOf(three.getCompoundDrawables()[2]).getCreatedFromResId());
        assertTrue(((CheckBox) withText(marked, "July")).isChecked());

        // the only attempt is used: the content page starts the quiz no more
        assertNull(start(openFromList("1009"), QuizPagesActivity.class));
        assertEquals(1, attempts("1009").length());
    }

    @Test
    public void surveyAnswersAreKeptWhileOfflineAndSentLater() throws Exception {
        signInSettled();
        VideoScreenActivity page = openFromList("1010");
        QuizPagesActivity survey = start(page, QuizPagesActivity.class);
        View pages = survey.findViewById(R.id.quizViewPager);
        withText(pages, "Fair").performClick();
        first(pages, EditText.class).setText("More salads");
        first(pages, RatingBar.class).setRating(4);

        // An offline submit shows the no-connectivity notice and closes the survey without sending
        // anything.
        setOnline(false);
        click(survey, R.id.submitSection);
        notice(text(R.string.no_connectivity));
        assertTrue(survey.isFinishing());
        assertEquals(0, attempts("1010").length());

        // Restarting online shows the kept answers: the choice, the text and the rating of 4.
        setOnline(true);
        survey = start(page, QuizPagesActivity.class);
        pages = survey.findViewById(R.id.quizViewPager);
        assertTrue(((CompoundButton) withText(pages, "Fair")).isChecked());
        assertEquals("More salads", first(pages, EditText.class).getText().toString());
        assertEquals(4f, first(pages, RatingBar.class).getRating(), 0f);
        click(survey, R.id.submitSection);
        answerDialog(R.id.yes);
        notice(text(R.string.survey_completed));
        // The answers go in question order: the choice as ["2"], the text, and the rating as
        // ["4"].
        JSONArray sent = attempts("1010").getJSONObject(0).getJSONArray("answers");
        assertEquals("[\"2\"]", sent.getJSONObject(0).getJSONArray("o").toString());
        assertEquals("[\"More salads\"]", sent.getJSONObject(1).getJSONArray("o").toString());
        assertEquals("[\"4\"]", sent.getJSONObject(2).getJSONArray("o").toString());
    }

    /** The form's control rows, as its list's adapter builds them. */
    static View control(FormBuilderPagesActivity form, int position) {
        // Asks the adapter for the row at position with no view to reuse.
        ListView list = (ListView) form.findViewById(R.id.listView);
        return list.getAdapter().getView(position, null, list);
    }

    /** Fills the form's required controls: destination, travel by "Air", class and both grid rows. */
    static void fillRequired(FormBuilderPagesActivity form, String classChoice) {
        // Row 0 is the destination, row 1 the travel-by spinner, row 5 the class choice and row 7
        // the grid. Position 1 of the spinner is "Air".
        first(control(form, 0), EditText.class).setText("Paris");
        Spinner travelBy = (Spinner) control(form, 1).findViewById(R.id.spinner);
        travelBy.getOnItemSelectedListener().onItemSelected(travelBy, null, 1, 1);
        withText(control(form, 5), classChoice).performClick();
        View grid = control(form, 7);
        // Each grid row is found as the parent of its label, and the rating is tapped inside that
        // row: "Good" for Hotel and "Bad" for Flight.
        ViewGroup hotel = (ViewGroup) withText(grid, "Hotel").getParent(), flight = (ViewGroup) withText(grid, "Flight").getParent();
        withText(hotel, "Good").performClick();
        withText(flight, "Bad").performClick();
    }

    JSONArray formResponses() throws Exception {
        JSONArray all = server.snapshot().getJSONArray("form_submissions");
        // Returns the first submission's form responses, or the empty array itself when nothing
        // has been submitted.
        return all.length() == 0 ? all : all.getJSONObject(0).getJSONObject("response").getJSONArray("formbuilder_response");
    }

    @Test
    public void formIsFilledCheckedAndSubmitted() throws Exception {
        signInSettled();
        FormBuilderPagesActivity form = start(openFromList("1011"), FormBuilderPagesActivity.class);
        // The form has 11 control rows.
        assertEquals(11, ((ListView) form.findViewById(R.id.listView)).getAdapter().getCount());
        // The submit button is looked up inside the top bar.
        form.findViewById(R.id.topBar).findViewById(R.id.submitSection).performClick();                                   // nothing filled in
        notice(text(R.string.all_fields_are_mandatory));

        fillRequired(form, "Other class");                                 // "other" picked, its text left blank
        form.findViewById(R.id.topBar).findViewById(R.id.submitSection).performClick();
        notice(text(R.string.all_fields_are_mandatory));
        ((EditText) control(form, 5).findViewById(R.id.includeOtherRadioButtonTextBox)).setText("Premium");
        withText(control(form, 2), "Visa").performClick();
        first(control(form, 3), EditText.class).setText("Trade fair");
        ((SeekBar) control(form, 6).findViewById(R.id.seekbar)).setProgress(3);
        ViewGroup leaveOn = control(form, 8).findViewById(R.id.listView);
        leaveOn.getChildAt(leaveOn.getChildCount() - 1).performClick();    // a date picked in its picker
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0, so month 4 is May, and the date is sent as "5-20-2024 "
        // with a trailing space.
        picker.updateDate(2024, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        control(form, 9);                                                  // the time row shows its default, now
        control(form, 10).findViewById(R.id.upload).performClick();        // the attachment offers the gallery
        // Taking the pick intent off the queue keeps it from being read as the thank-you notice.
        Intent pick = shadowOf(form).getNextStartedActivity();             // taken off the list that notice reads
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());

        form.findViewById(R.id.topBar).findViewById(R.id.submitSection).performClick();
        answerDialog(R.id.yes);
        Intent thanks = notice("Your request was sent.");
        assertEquals("Thank you", thanks.getStringExtra("title"));
        JSONArray sent = formResponses();
        assertEquals("Paris", sent.getJSONObject(0).getString("value"));
        assertEquals("Air", sent.getJSONObject(1).getString("value"));
        assertEquals("[\"Visa\"]", sent.getJSONObject(2).getJSONArray("selectedOption").toString());
        assertEquals("Trade fair", sent.getJSONObject(3).getString("value"));
        // The 11 rows give 9 responses, and index 4 holds the class choice's typed "other" text.
        assertEquals("[\"Premium\"]", sent.getJSONObject(4).getJSONArray("selectedOption").toString());   // the section is not sent
        assertEquals("[\"4\"]", sent.getJSONObject(5).getJSONArray("selectedOption").toString());
        assertEquals("Bad", sent.getJSONObject(6).getJSONArray("grid_options").getJSONObject(1).getString("option_selected"));
        assertEquals("5-20-2024 ", sent.getJSONObject(7).getString("value"));
        // The time is sent as digits, a colon and digits, followed by two spaces.
        assertTrue(sent.getJSONObject(8).getString("value").matches("\\d+:\\d+  "));
        assertTrue(form.isFinishing());
    }

    @Test
    public void formKeptWhileOfflineIsSentFromItsContentPageLater() throws Exception {
        signInSettled();
        FormBuilderPagesActivity form = start(openFromList("1011"), FormBuilderPagesActivity.class);
        fillRequired(form, "Economy");
        setOnline(false);
        form.findViewById(R.id.topBar).findViewById(R.id.submitSection).performClick();
        answerDialog(R.id.yes);
        notice(text(R.string.answers_will_be_submitted_next_time));
        // Pending submissions are stored under the cid and "ContentAccessed.aspx", and nothing
        // reaches the server.
        assertEquals(1, DBManager.getPendingSubmissions("1011", "ContentAccessed.aspx").size());
        assertEquals(0, server.snapshot().getJSONArray("form_submissions").length());

        // Still offline, the user puts off sending and fills the form in again, with an apostrophe in the destination.
        VideoScreenActivity page = openFromList("1011");
        // The content page asks about the pending submission first; "no" puts sending off.
        answerDialog(R.id.no);
        form = start(page, FormBuilderPagesActivity.class);
        fillRequired(form, "Business");
        // The apostrophe checks that a quote survives storing and sending.
        first(control(form, 0), EditText.class).setText("St John's");
        form.findViewById(R.id.topBar).findViewById(R.id.submitSection).performClick();
        answerDialog(R.id.yes);
        notice(text(R.string.answers_will_be_submitted_next_time));

        setOnline(true);
        openFromList("1011");                                               // the page offers to send both
        // The dialog's text begins with the number of pending submissions, here 2.
        assertEquals("You have 2 " + text(R.string.msgbox_description_pendingsubmissions),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).getText().toString());
        answerDialog(R.id.yes);
        notice("Your request was sent.");
        // Both are sent in the order they were kept: Economy first, then "St John's". Afterwards
        // none remain pending.
        assertEquals("[\"Economy\"]", formResponses().getJSONObject(4).getJSONArray("selectedOption").toString());
        JSONArray sent = server.snapshot().getJSONArray("form_submissions");
        assertEquals(2, sent.length());
        assertEquals("St John's", sent.getJSONObject(1).getJSONObject("response").getJSONArray("formbuilder_response").getJSONObject(0).getString("value"));
        assertEquals(0, DBManager.getPendingSubmissions("1011", "ContentAccessed.aspx").size());
    }
}
