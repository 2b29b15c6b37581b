/*
 * Drives the sign-in, password and MPIN screens under Robolectric and checks where each step
 * leads. A test opens a screen with an intent, types into its fields and clicks. It then checks
 * the intent the screen started, the message in the latest dialog, or the rows stored locally and
 * on the test server. Screens are chained by passing the intent that one screen started to the
 * next open call, so the order of typing and clicking steps is part of each scenario. nextMessage
 * keeps the last dialog it returned in an instance field, so two dialogs in a row with the same
 * text are still told apart.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.DHQSignInActivity;
import com.cysaro.dronalite.activities.DialogThemeActivity;
import com.cysaro.dronalite.activities.ForgotPasswordActivity;
import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.activities.MPinActivity;
import com.cysaro.dronalite.activities.ResetPassword;
import com.cysaro.dronalite.activities.SettingsActivity_New;
import com.cysaro.dronalite.activities.TestimonialNew;
import com.cysaro.dronalite.activities.ThirdPartyLoginActivity;
import com.cysaro.mondelez.R;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;
import unnamed.FileUtils;

/** Sign-in (e-mail, password, web), forgot and reset password, and the MPIN: create, unlock, tries, forgot, change. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobTest extends JobTestSupport {

    /**
     * Account that signs in with password "Secret#1" and ends up stored as user id "101", as the
     * assertions below expect.
     */
    static final String JANE = "jane.doe@example.com";
    /**
     * Last dialog returned by nextMessage. It starts null, so the first wait ends as soon as any
     * dialog is shown. JUnit builds a new instance for each test, so it never carries over between
     * tests.
     */
    private Dialog seen;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(int id) {
        return app().getString(id);
    }

    /**
     * Key under which DBManager holds the signed-in user id, the MPIN and the tokens checked by
     * these tests.
     */
    static String deviceId() {
        return AppState.getInstance().getDeviceId(app());
    }

    /** The user allows the phone-state and location permissions that the screens ask for. */
    static void allowPermissions() {
        // Granted on the Robolectric shadow of the application, so the screens' permission checks
        // pass without a system prompt.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Sets the text directly. Screens that react to text changes, such as the MPIN fields, act on
     * this call with no button click.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Waits for the next dialog the app shows and returns its message. */
    String nextMessage() throws InterruptedException {
        // Compares dialogs by identity, not by message, so a second dialog with the same text as
        // the last one still ends the wait.
        waitFor(10, () -> ShadowDialog.getLatestDialog() != seen);
        seen = ShadowDialog.getLatestDialog();
        // Null only when no dialog has been shown at all. Otherwise the text comes from the dialog
        // view with id description.
        return seen == null ? null : ((TextView) seen.findViewById(R.id.description)).getText().toString();
    }

    static Intent submitEmail(TestimonialNew screen, String email) throws InterruptedException {
        type(screen, R.id.enter_email_edittext, email);
        click(screen, R.id.continue_button_section);
        // Returns null when the screen answers with a message dialog instead of moving on, which
        // emailScreenMessages relies on.
        return runUntilStarted(10);
    }

    /** The system stops and destroys a screen after it finished. */
    static void gone(ActivityController<?> screen) {
        // Runs the remaining lifecycle callbacks in order, so work tied to pause, stop or destroy
        // happens as it would on a device.
        screen.pause().stop().destroy();
    }

    @Test
    public void emailPasswordAndMpinCreationLeadHome() throws Exception {
        allowPermissions();
        TestimonialNew email = open(TestimonialNew.class, new Intent(app(), TestimonialNew.class)).get();
        // The terms checkbox must be ticked first; without it the submit shows the terms message,
        // as emailScreenMessages checks.
        click(email, R.id.fl_term_condition_checkbox);
        Intent password = submitEmail(email, JANE);
        // An address with a password account routes to the password screen and passes the address
        // in the "email" extra.
        assertEquals(DHQSignInActivity.class.getName(), password.getComponent().getClassName());
        assertEquals(JANE, password.getStringExtra("email"));

        DHQSignInActivity signIn = open(DHQSignInActivity.class, password).get();
        type(signIn, R.id.password_edittext, "Secret#1");
        click(signIn, R.id.signin_button_section);
        // A successful sign-in opens the MPIN screen marked fromSignIn and finishes the e-mail
        // screen. It also stores user 101 in three places: the database, the signed-in flag and
        // the uid JSON.
        Intent mpin = runUntilStarted(20);
        assertEquals(MPinActivity.class.getName(), mpin.getComponent().getClassName());
        assertTrue(mpin.getBooleanExtra("fromSignIn", false));
        assertTrue(email.isFinishing());
        assertEquals("101", DBManager.getUserId(deviceId()));
        assertTrue(FileUtils.isUserSignedIn(app()));
        assertTrue(AppUtils.getUid(app()).contains("\"uid\":\"101\""));

        MPinActivity pin = open(MPinActivity.class, mpin).get();
        type(pin, R.id.create_mpin_edittext, "1234");
        // A confirmation that differs from the created PIN shows the mismatch dialog and leaves
        // the stored MPIN empty.
        type(pin, R.id.enter_mpin_edittext, "1243");
        assertEquals(text(R.string.mpin_cannot_b_different), nextMessage());
        assertEquals("", DBManager.getMpin(deviceId()));
        type(pin, R.id.enter_mpin_edittext, "1234");
        // The matching confirmation starts the home at once, so reading the next started activity
        // is enough without waiting.
        Intent home = shadowOf(app()).getNextStartedActivity();
        assertEquals(CustomHomeScreenActivity.class.getName(), home.getComponent().getClassName());
        // The stored MPIN is not the typed "1234" itself but a value with exactly three
        // colon-separated parts.
        assertTrue(DBManager.getMpin(deviceId()).split(":").length == 3);
        // Without a home package the custom home opens the home grid once, when the knowledge base is in.
        open(CustomHomeScreenActivity.class, home);
        assertEquals(GridActivity.class.getName(), runUntilStarted(10).getComponent().getClassName());
        // Nothing else starts within the next wait, which shows the grid is opened only once.
        assertNull(runUntilStarted(1));
    }

    @Test
    public void emailScreenMessages() throws Exception {
        allowPermissions();
        TestimonialNew email = open(TestimonialNew.class, new Intent(app(), TestimonialNew.class)).get();
        String support = text(R.string.default_support_id);
        // Checks run in this order: empty address, then format ("jane.doe@" fails), then the terms
        // checkbox, then the server's answer. Each failure starts no screen.
        submitEmail(email, "");
        assertEquals(text(R.string.email_cannot_b_empty), nextMessage());
        submitEmail(email, "jane.doe@");
        assertEquals(text(R.string.invalid_email), nextMessage());
        assertNull(submitEmail(email, JANE));
        assertEquals(text(R.string.terms_condition_message), nextMessage());
        click(email, R.id.fl_term_condition_checkbox);
        assertNull(submitEmail(email, "nobody@example.com"));
        // The unknown-address and deactivated-account messages both end with the default support
        // id.
        assertEquals(text(R.string.msgbox_description_register) + support, nextMessage());
        assertNull(submitEmail(email, "left.company@example.com"));
        assertEquals(text(R.string.user_account_deactivated) + support, nextMessage());
    }

    @Test
    public void passwordScreenMessages() throws Exception {
        Intent intent = new Intent(app(), DHQSignInActivity.class).putExtra("email", "left.company@example.com");
        DHQSignInActivity screen = open(DHQSignInActivity.class, intent).get();
        // With an empty password the check fails before any request is made.
        click(screen, R.id.signin_button_section);
        assertEquals(text(R.string.password_cannot_b_empty), nextMessage());
        type(screen, R.id.password_edittext, "Secret#4");
        click(screen, R.id.signin_button_section);
        // A deactivated account's correct password starts no screen within the wait; a message
        // appears instead.
        assertNull(runUntilStarted(5));
        assertEquals(text(R.string.user_account_deactivated) + text(R.string.default_support_id), nextMessage());
        // A wrong password for a valid account returns no intent from the signIn helper, and no
        // user id is stored.
        assertNull(signIn(JANE, "Secret#2"));
        assertEquals(text(R.string.invalid_user), nextMessage());
        assertNull(DBManager.getUserId(deviceId()));
    }

    @Test
    public void webSignInForAnIdentityProviderAccount() throws Exception {
        allowPermissions();
        TestimonialNew email = open(TestimonialNew.class, new Intent(app(), TestimonialNew.class)).get();
        click(email, R.id.fl_term_condition_checkbox);
        // An identity-provider account goes to the web login screen, whose extras carry the login
        // and callback URLs.
        Intent web = submitEmail(email, "lee.wong@example.com");
        assertEquals(ThirdPartyLoginActivity.class.getName(), web.getComponent().getClassName());
        String loginUrl = web.getStringExtra("third_party_login_url");
        ThirdPartyLoginActivity screen = open(ThirdPartyLoginActivity.class, web).get();
        WebView page = screen.findViewById(R.id.loginWebView);
        // The web view loads exactly the login URL passed in the extra.
        assertEquals(loginUrl, shadowOf(page).getLastLoadedUrl());

        // The user signs in on the identity provider's page, which sends the web view to the callback.
        HttpURLConnection post = (HttpURLConnection) new URL(loginUrl).openConnection();
        // Redirects are turned off, so the Location header of the login response can be read
        // instead of being followed.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        // Form-encoded credentials: %40 and %23 are the URL encodings of @ and #.
        post.getOutputStream().write("email=lee.wong%40example.com&password=Secret%233".getBytes("UTF-8"));
        String callback = post.getHeaderField("Location");
        // The provider redirects to a URL under the callback URL that the app handed to the login
        // screen.
        assertTrue(callback.startsWith(web.getStringExtra("third_party_callback_url")));
        // Hands the callback to the web view client as if the page had navigated there; this is
        // what completes the web sign-in.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);

        Intent mpin = runUntilStarted(20);
        assertEquals(MPinActivity.class.getName(), mpin.getComponent().getClassName());
        assertEquals("103", DBManager.getUserId(deviceId()));
        // A web sign-in stores user 103 and sets the third_party_login_key preference.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("third_party_login_key", false));
    }

    @Test
    public void forgotPasswordFromThePasswordScreen() throws Exception {
        DHQSignInActivity signIn = open(DHQSignInActivity.class, new Intent(app(), DHQSignInActivity.class).putExtra("email", JANE)).get();
        click(signIn, R.id.forgot_password_text);
        // The forgot link starts the screen at once, so no wait is needed.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForgotPasswordActivity.class.getName(), intent.getComponent().getClassName());
        ForgotPasswordActivity screen = open(ForgotPasswordActivity.class, intent).get();
        // The e-mail field is prefilled from the "email" extra of the sign-in screen.
        assertEquals(JANE, ((EditText) screen.findViewById(R.id.email_edittext)).getText().toString());
        click(screen, R.id.reset_button_section);
        assertEquals(text(R.string.password_sentl), nextMessage());
        // The test server records each reset request with its address.
        assertEquals(JANE, server.snapshot().getJSONArray("password_resets").getJSONObject(0).getString("email"));

        // A single space is reported as an empty address.
        type(screen, R.id.email_edittext, " ");
        click(screen, R.id.reset_button_section);
        assertEquals(text(R.string.email_cannot_b_empty), nextMessage());
        type(screen, R.id.email_edittext, "nobody@example.com");
        click(screen, R.id.reset_button_section);
        assertEquals(text(R.string.invalid_email), nextMessage());
        // Still one recorded reset: the two failing attempts added none.
        assertEquals(1, server.snapshot().getJSONArray("password_resets").length());
    }

    @Test
    public void resetPasswordChangesThePassword() throws Exception {
        // Signs in as user 101, whose current password is "Secret#1".
        signIn(JANE, "Secret#1");
        ResetPassword screen = open(ResetPassword.class, new Intent(app(), ResetPassword.class)).get();
        type(screen, R.id.txtCurrentPassword, "Secret#1");
        type(screen, R.id.txtNewPassword1, "Better#9");
        // Mismatched new passwords are reported before the current password is checked.
        type(screen, R.id.txtNewPassword2, "Better#8");
        click(screen, R.id.btnReset);
        assertEquals(text(R.string.password_cannot_b_different), nextMessage());
        type(screen, R.id.txtCurrentPassword, "Secret#0");
        type(screen, R.id.txtNewPassword2, "Better#9");
        click(screen, R.id.btnReset);
        assertEquals(text(R.string.old_password_cannot_be_different), nextMessage());
        // After both failures the server still holds the old password.
        assertEquals("Secret#1", server.snapshot().getJSONObject("users").getJSONObject("101").getString("password"));

        type(screen, R.id.txtCurrentPassword, "Secret#1");
        click(screen, R.id.btnReset);
        // Success opens a notice screen with the password_changed text, finishes the reset screen
        // and stores the new password on the server.
        Intent notice = runUntilStarted(10);
        assertEquals(DialogThemeActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals(text(R.string.password_changed), notice.getStringExtra("description"));
        assertTrue(screen.isFinishing());
        assertEquals("Better#9", server.snapshot().getJSONObject("users").getJSONObject("101").getString("password"));
    }

    /** Creates the MPIN on the screen that follows the sign-in and returns the intent of the screen after it. */
    static Intent createMpin(ActivityController<MPinActivity> screen, String pin) throws InterruptedException {
        // Typing the same PIN into both fields completes creation, because the MPIN screen acts on
        // text changes. The result is whatever screen starts within the wait.
        type(screen.get(), R.id.create_mpin_edittext, pin);
        type(screen.get(), R.id.enter_mpin_edittext, pin);
        return runUntilStarted(5);
    }

    @Test
    public void mpinUnlocksAfterTheBackgroundAndTenWrongTriesLogOut() throws Exception {
        allowPermissions();
        // The controllers are kept so the sign-in and creation screens can be ended through gone,
        // as the system would do.
        ActivityController<DHQSignInActivity> signIn = open(DHQSignInActivity.class, new Intent(app(), DHQSignInActivity.class).putExtra("email", JANE));
        type(signIn.get(), R.id.password_edittext, "Secret#1");
        click(signIn.get(), R.id.signin_button_section);
        ActivityController<MPinActivity> create = open(MPinActivity.class, runUntilStarted(20));
        gone(signIn);
        createMpin(create, "1234");
        gone(create);

        // The user leaves the app from the settings screen and comes back: the MPIN is asked again.
        ActivityController<SettingsActivity_New> settings = open(SettingsActivity_New.class, new Intent(app(), SettingsActivity_New.class));
        // Pausing and stopping, then restarting and resuming the settings screen stands for
        // leaving the app and returning to it. This must start the unlock screen.
        settings.pause().stop();
        settings.restart().resume();
        Intent unlock = runUntilStarted(2);
        assertEquals(MPinActivity.class.getName(), unlock.getComponent().getClassName());
        MPinActivity pin = open(MPinActivity.class, unlock).get();
        type(pin, R.id.enter_mpin_edittext, "1234");
        // The right PIN finishes the unlock screen.
        assertTrue(pin.isFinishing());

        ActivityController<MPinActivity> tries = open(MPinActivity.class, unlock);
        // The first wrong PIN reports 9 tries left and each further one reports one fewer, so the
        // tenth wrong PIN is the limit.
        for (int left = 9; left > 0; left--) {
            // After three wrong tries the screen is destroyed and reopened. The count must
            // continue at 6, so it is kept outside the screen instance.
            if (left == 6) {    // the app is closed and started again: the wrong tries count on
                tries.pause().stop().destroy();
                tries = open(MPinActivity.class, unlock);
            }
            pin = tries.get();
            type(pin, R.id.enter_mpin_edittext, "4321");
            assertEquals(String.format(text(R.string.incorrect_mpin_message), "" + left),
                    ((TextView) pin.findViewById(R.id.incorrect_mpin_message)).getText().toString());
        }
        // After nine wrong tries the screen stays open.
        assertFalse(pin.isFinishing());
        type(pin, R.id.enter_mpin_edittext, "4321");
        assertEquals(text(R.string.mpin_max_tries), nextMessage());
        // The tenth wrong PIN shows the max-tries dialog, but the user stays stored until the
        // dialog is confirmed.
        assertEquals("101", DBManager.getUserId(deviceId()));
        ((unnamed.MessageDialog) seen).okButton.performClick();
        Intent start = runUntilStarted(2);
        assertEquals(TestimonialNew.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("logout_user_key", false));
        assertNull(DBManager.getUserId(deviceId()));
        assertFalse(FileUtils.isUserSignedIn(app()));
    }

    @Test
    public void changePasscodeAndForgotMpin() throws Exception {
        allowPermissions();
        // signIn returns the intent of the MPIN screen, where "1234" is created.
        createMpin(open(MPinActivity.class, signIn(JANE, "Secret#1")), "1234");
        SettingsActivity_New settings = open(SettingsActivity_New.class, new Intent(app(), SettingsActivity_New.class)).get();
        click(settings, R.id.change_passcode_section);
        Intent check = shadowOf(app()).getNextStartedActivity();
        // Change passcode first opens the MPIN screen in check mode to confirm the current PIN.
        assertTrue(check.getBooleanExtra(MPinActivity.changePasscodeKey, false));
        MPinActivity old = open(MPinActivity.class, check).get();
        type(old, R.id.enter_mpin_edittext, "1234");
        Intent change = shadowOf(app()).getNextStartedActivity();
        // The right current PIN starts a second MPIN screen that is allowed to set a new PIN.
        assertTrue(change.getBooleanExtra(MPinActivity.allowChangingMpinKey, false));
        String before = DBManager.getMpin(deviceId());
        Intent done = createMpin(open(MPinActivity.class, change), "5678");
        assertEquals(text(R.string.mpin_screen_change_success), done.getStringExtra("description"));
        // The change ends on a success notice, and the stored value differs from the one before.
        assertNotEquals(before, DBManager.getMpin(deviceId()));

        MPinActivity unlock = open(MPinActivity.class, new Intent(app(), MPinActivity.class)).get();
        type(unlock, R.id.enter_mpin_edittext, "5678");
        // Unlocking now needs the new PIN "5678".
        assertTrue(unlock.isFinishing());

        unlock = open(MPinActivity.class, new Intent(app(), MPinActivity.class)).get();
        click(unlock, R.id.forgot_mpin_section);
        assertEquals(text(R.string.forgot_mpin_message), nextMessage());
        ((unnamed.MessageDialog) seen).secondaryButton.performClick();
        assertEquals("101", DBManager.getUserId(deviceId()));
        click(unlock, R.id.forgot_mpin_section);
        nextMessage();
        ((unnamed.MessageDialog) seen).primaryButton.performClick();
        assertTrue(runUntilStarted(2).getBooleanExtra("logout_user_key", false));
        assertNull(DBManager.getUserId(deviceId()));
    }
}
