/*
 * Drives the profile, photo-crop, network settings, general settings, preferences and about
 * screens under Robolectric, and checks both the widgets and what ends up stored. Stored state is
 * checked in three places: the test server's snapshot, DBManager rows keyed by the device id, and
 * shared preferences. openProfile signs in and waits for the server's profile to fill the fields.
 * pickAndCropPhoto then walks the gallery pick and the cropper, handing each result back to the
 * profile. The other helpers rebuild the launch intents the app itself uses, and report what a
 * click starts. Sign-in, dialog and notice handling come from QuizFormJobTest's static helpers,
 * and open, click, waitFor and runUntilStarted come from JobTestSupport.
 */
package jobs;

import static jobs.QuizFormJobTest.answerDialog;
import static jobs.QuizFormJobTest.notice;
import static jobs.QuizFormJobTest.setOnline;
import static jobs.QuizFormJobTest.signInSettled;
import static jobs.QuizFormJobTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cysaro.dronalite.activities.AboutUsActivity_New;
import com.cysaro.dronalite.activities.ActionButtonWebview;
import com.cysaro.dronalite.activities.CustomHomeScreenActivity;
import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.activities.MPinActivity;
import com.cysaro.dronalite.activities.SettingsActivity;
import com.cysaro.dronalite.activities.SettingsActivity_New;
import com.cysaro.dronalite.activities.ImageCropperActivity;
import com.cysaro.dronalite.activities.UserDetailsActivity;
import com.cysaro.mondelez.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppState;
import unnamed.AppUtils;
import unnamed.DBManager;

/** The profile (UserDetailsActivity, ImageCropperActivity), settings, preferences and about screens. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsJobTest extends JobTestSupport {

    /**
     * Robolectric's application, used by every helper here for intents, files, permissions and
     * system services.
     */
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Reads user 101 from a fresh server snapshot on each call, so assertions after a submit see
     * the server's latest state. getJSONObject throws if "users" or "101" is absent, which the
     * waitFor lambdas below catch and treat as not yet.
     */
    JSONObject me() throws Exception {
        return server.snapshot().getJSONObject("users").getJSONObject("101");
    }

    /** The profile as the home screen's drawer header opens it, loaded from the server. */
    UserDetailsActivity openProfile() throws Exception {
        // Signing in and waiting for the app meta first gives the profile a session to load from.
        signInSettled();
        UserDetailsActivity profile = open(UserDetailsActivity.class, new Intent(app(), UserDetailsActivity.class)).get();
        EditText name = (EditText) profile.findViewById(R.id.txtName);
        // The fields fill asynchronously, so only the name is polled. Once it reads "Jane Doe",
        // the email and designation are expected to be filled too and are checked directly.
        assertTrue(waitFor(20, () -> name.getText().toString().equals("Jane Doe")));
        assertEquals("jane.doe@example.com", ((EditText) profile.findViewById(R.id.txtEmail)).getText().toString());
        assertEquals("Area manager", ((EditText) profile.findViewById(R.id.txtDesig)).getText().toString());
        return profile;
    }

    /** Touches the photo, picks a picture in the gallery and crops it; returns the crop's file. */
    static File pickAndCropPhoto(UserDetailsActivity profile) throws Exception {
        // The storage permission is granted before the touch, since the pick that follows reads
        // the device's images.
        shadowOf(app()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        // Only an ACTION_DOWN at (5, 5) is dispatched. The assertions that follow require that
        // this alone starts a pick from external image storage.
        profile.findViewById(R.id.chooseImage).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ShadowActivity.IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // A real 900x600 PNG is written to the cache, so the cropper has an actual image file to
        // decode and the crop result is non-empty.
        File picture = new File(app().getCacheDir(), "holiday.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The pick's answer carries the file URI. The profile is expected to respond by starting
        // ImageCropperActivity with the plain file path in its "uri" extra.
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(ImageCropperActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picture.getPath(), crop.intent.getStringExtra("uri"));
        // The cropper is opened with exactly the intent the profile started, so it receives that
        // path.
        ImageCropperActivity cropper = open(ImageCropperActivity.class, crop.intent).get();
        click(cropper, R.id.Button_rotate);
        click(cropper, R.id.Button_crop);
        // The cropper finishes with result code 1 and the cropped file's path in its "bitmap"
        // extra. A non-empty file proves the crop was written.
        assertEquals(1, shadowOf(cropper).getResultCode());
        Intent cropped = shadowOf(cropper).getResultIntent();
        File file = new File(cropped.getStringExtra("bitmap"));
        assertTrue(file.length() > 0);
        // Delivering the result under the crop request hands the cropped file to the profile. The
        // file is returned so a test can inspect it or empty it before submitting.
        shadowOf(profile).receiveResult(crop.intent, 1, cropped);
        return file;
    }

    @Test
    public void profileIsLoadedEditedGivenACroppedPhotoAndSent() throws Exception {
        UserDetailsActivity profile = openProfile();
        // The crop's file name begins with the signed-in user's id, 101.
        assertTrue(pickAndCropPhoto(profile).getName().startsWith("101"));
        ((EditText) profile.findViewById(R.id.txtName)).setText("Jane Q. Doe");
        ((EditText) profile.findViewById(R.id.txtDesig)).setText("Regional manager");
        ((EditText) profile.findViewById(R.id.txtAboutme)).setText("Ten years in sales.");
        // After the text edits and a new photo, the button's label is "submit". The third test
        // sees "skip" when the name is blank, and again after the offline refusal.
        assertEquals(text(R.string.submit), ((TextView) profile.findViewById(R.id.btnSubmit)).getText().toString());
        click(profile, R.id.btnSubmit);
        // Polls until both the server record and the in-memory user in AppState carry the new
        // name. Any exception while reading counts as not yet and keeps the wait going.
        assertTrue(waitFor(20, () -> {
            try {
                return me().optString("user_name").equals("Jane Q. Doe")
                        && AppState.getInstance().metaInfo.getUserVO().getName().equals("Jane Q. Doe");
            } catch (Exception e) {
                return false;
            }
        }));
        JSONObject me = me();
        assertEquals("Regional manager", me.getString("user_desig"));
        assertEquals("Ten years in sales.", me.getString("user_about"));
        // The server stored a new image path for user 101, and AppState holds that same path.
        assertTrue(me.getString("user_profile_image").contains("/files/profile_101_"));
        assertEquals(me.getString("user_profile_image"), AppState.getInstance().metaInfo.getUserVO().getUser_profile_image());
        assertEquals("Jane Q. Doe", AppState.getInstance().metaInfo.getUserVO().getName());
        boolean toHome = false;
        // Drains every started intent, waiting up to 5 for the first and 1 for each later one, and
        // stops at the first null. toHome becomes true if any of them targets GridActivity.
        for (Intent started = runUntilStarted(5); started != null; started = runUntilStarted(1)) {
            toHome |= started.getComponent() != null && started.getComponent().getClassName().equals(GridActivity.class.getName());
        }
        assertTrue(toHome);   // opened from the drawer without extras, the profile continues to the home grid
    }

    @Test
    public void aPhotoTheServerRefusesStillSendsTheEditedTextAndGoesOnOnce() throws Exception {
        UserDetailsActivity profile = openProfile();
        // The server's current photo is kept to prove afterwards that the refused upload left it
        // unchanged.
        String photo = me().getString("user_profile_image");
        File crop = pickAndCropPhoto(profile);
        new FileOutputStream(crop).close();                                 // the crop is empty when sent: the server refuses it
        ((EditText) profile.findViewById(R.id.txtName)).setText("Jane Q. Doe");
        ((EditText) profile.findViewById(R.id.txtDesig)).setText("Regional manager");
        click(profile, R.id.btnSubmit);
        assertTrue(waitFor(20, () -> {
            try {
                return me().optString("user_name").equals("Jane Q. Doe");
            } catch (Exception e) {
                return false;
            }
        }));
        assertEquals("Regional manager", me().getString("user_desig"));
        assertEquals(photo, me().getString("user_profile_image"));
        // Counts every GridActivity start, so a second navigation on the error path would fail the
        // exactly-one check. refused becomes true once any started intent's "description" equals
        // the "cannot be updated" text.
        int toHome = 0;
        boolean refused = false;
        for (Intent started = runUntilStarted(5); started != null; started = runUntilStarted(1)) {
            toHome += started.getComponent() != null && started.getComponent().getClassName().equals(GridActivity.class.getName()) ? 1 : 0;
            refused |= text(R.string.profile_cannot_be_updated).equals(started.getStringExtra("description"));
        }
        assertTrue(refused);                                                // the user is told the photo was not taken
        assertEquals(1, toHome);                                            // and the home grid opens once
    }

    @Test
    public void profileNeedsANameAndKeepsAPhotoPickedOffline() throws Exception {
        UserDetailsActivity profile = openProfile();
        ((EditText) profile.findViewById(R.id.txtName)).setText("  ");
        // A name of only spaces turns the button to "skip", and tapping it shows a dialog whose
        // description view reads the "name cannot be empty" text.
        assertEquals(text(R.string.skip), ((TextView) profile.findViewById(R.id.btnSubmit)).getText().toString());
        click(profile, R.id.btnSubmit);
        assertEquals(text(R.string.name_cannot_b_empty),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description)).getText().toString());

        ((EditText) profile.findViewById(R.id.txtName)).setText("Jane Doe");
        // The photo is read before the offline attempt, so the server's copy can be shown
        // unchanged afterwards.
        String photo = me().getString("user_profile_image");
        pickAndCropPhoto(profile);
        // Cutting the network saves the active NetworkInfo inside setOnline so it can be restored
        // later.
        setOnline(false);
        click(profile, R.id.btnSubmit);
        // The offline submit opens a notice that carries the offline error as its description and
        // "you are offline" as its title.
        Intent offline = notice(text(R.string.profile_offline_error));
        assertEquals(text(R.string.you_are_offline), offline.getStringExtra("title"));
        assertEquals(photo, me().getString("user_profile_image"));
        assertEquals(text(R.string.skip), ((TextView) profile.findViewById(R.id.btnSubmit)).getText().toString());
    }

    /** The network settings as the "offline" notice opens them (DialogThemeActivity, type 16/25). */
    static SettingsActivity openNetworkSettings() {
        // The "splashscreen" extra and these flags repeat how the offline notice opens the screen.
        // In this mode the general section stays GONE, as the test below asserts.
        return open(SettingsActivity.class, new Intent(app(), SettingsActivity.class).putExtra("splashscreen", true)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)).get();
    }

    /**
     * Throws ClassCastException if the view is not a CompoundButton.
     */
    static boolean checked(Activity screen, int toggle) {
        return ((CompoundButton) screen.findViewById(toggle)).isChecked();
    }

    @Test
    public void networkSettingsAreStoredReadBackCheckedAndReset() throws Exception {
        signInSettled();
        // The device id is the key for every DBManager setting read in this test.
        String device = AppState.getInstance().getDeviceId(app());
        SettingsActivity settings = openNetworkSettings();
        assertEquals(View.GONE, settings.findViewById(R.id.generalLayout).getVisibility());
        // Roaming is read rather than assumed, and the test then expects the opposite of that
        // value.
        boolean roaming = checked(settings, R.id.toggleroaming);            // stored on at sign-in
        click(settings, R.id.togglewifi);
        click(settings, R.id.toggleSecurity);
        click(settings, R.id.toggleroaming);
        assertTrue(DBManager.getInstance().isWifiSettingOn(device) && DBManager.getInstance().isSecuritySettingOn(device));
        assertEquals(!roaming, DBManager.getInstance().isRoamingSettingOn(device));

        // Turning the proxy on shows its rows and stores the proxy setting as on straight away.
        click(settings, R.id.toggleproxy);                                  // the proxy rows open
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout3).getVisibility());
        assertTrue(DBManager.getInstance().isProxySettingOn(device));
        // Checking with an empty host gives the host-empty notice. With a host but no port, it
        // gives the port-empty notice.
        click(settings, R.id.checkproxy);
        notice(text(R.string.proxy_cannot_b_empty));
        ((EditText) settings.findViewById(R.id.proxydata)).setText("proxy.example");
        click(settings, R.id.checkproxy);
        notice(text(R.string.port_cannot_b_empty));
        // Leaving the screen returns result code 11 and, because no proxy passed the check, stores
        // the proxy as off.
        click(settings, R.id.back);                                         // closed without a checked proxy: proxy off
        assertEquals(11, shadowOf(settings).getResultCode());
        assertFalse(DBManager.getInstance().isProxySettingOn(device));

        // A new screen reads the stored values back into the toggles.
        settings = openNetworkSettings();                                   // read back
        assertTrue(checked(settings, R.id.togglewifi) && checked(settings, R.id.toggleSecurity));
        assertEquals(!roaming, checked(settings, R.id.toggleroaming));
        assertFalse(checked(settings, R.id.toggleproxy));
        int nowhere;                                                        // a port of this machine where nothing runs
        // Binding port 0 gets a free port from the OS. Closing the socket releases it, so nothing
        // listens there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            nowhere = socket.getLocalPort();
        }
        // The proxy was off after the read-back, so this click turns it on again.
        click(settings, R.id.toggleproxy);                                  // no proxy runs there: the check fails
        ((EditText) settings.findViewById(R.id.proxydata)).setText("127.0.0.1");
        ((EditText) settings.findViewById(R.id.portno)).setText(String.valueOf(nowhere));
        click(settings, R.id.checkproxy);
        notice(text(R.string.wrongproxysettings));
        // The server setting now points where nothing runs, so the check passes only through the proxy: the
        // server replacement itself, which answers a proxy request (an absolute URL) by its path.
        System.setProperty("app.server.url", "http://127.0.0.1:" + nowhere);
        String proxyPort = server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1);
        // The toggle is clicked again before the working port is entered.
        click(settings, R.id.toggleproxy);                                  // a checked proxy stays on, kept for this network
        ((EditText) settings.findViewById(R.id.portno)).setText(proxyPort);
        click(settings, R.id.checkproxy);
        notice(text(R.string.proxy_update_successfull));
        // The server URL property is restored so later requests go straight to the server again.
        System.setProperty("app.server.url", server.baseUrl());
        click(settings, R.id.back);
        assertTrue(DBManager.getInstance().isProxySettingOn(device));
        settings = openNetworkSettings();
        assertTrue(checked(settings, R.id.toggleproxy));
        // The checked port is read back from storage into the port field.
        assertEquals(proxyPort, ((EditText) settings.findViewById(R.id.portno)).getText().toString());
        click(settings, R.id.resetFactory);
        // Confirming the reset turns wifi and security off in storage, and the open screen's wifi
        // toggle follows.
        answerDialog(R.id.yes);
        notice(text(R.string.default_settings_reset));
        assertFalse(DBManager.getInstance().isWifiSettingOn(device) || DBManager.getInstance().isSecuritySettingOn(device));
        assertFalse(checked(settings, R.id.togglewifi));
    }

    @Test
    public void generalSettingsStoreTheRefreshIntervalAndSendLogs() throws Exception {
        signInSettled();
        String device = AppState.getInstance().getDeviceId(app());
        // Without the "splashscreen" extra, the general section is shown.
        SettingsActivity settings = open(SettingsActivity.class, new Intent(app(), SettingsActivity.class)).get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.generalLayout).getVisibility());
        Spinner interval = (Spinner) settings.findViewById(R.id.spinner);
        // The spinner's listener is called directly with position 1 and id 1. The stored interval
        // equals that position, 1.
        interval.getOnItemSelectedListener().onItemSelected(interval, null, 1, 1);
        click(settings, R.id.togglesound);
        assertEquals(1, DBManager.getInstance().getIntColumn("getcontent_time_settings", "settings_table", device));
        // Both sides are negated, so this asserts that the stored sound setting matches the
        // toggle.
        assertEquals(!checked(settings, R.id.togglesound), !DBManager.getInstance().getBooleanSetting(device, "settings_table", "sound_settings"));
        settings = open(SettingsActivity.class, new Intent(app(), SettingsActivity.class)).get();
        // A new screen selects the stored interval's position.
        assertEquals(1, ((Spinner) settings.findViewById(R.id.spinner)).getSelectedItemPosition());

        click(settings, R.id.sendlogs);
        // Send-logs starts a chooser wrapping an ACTION_SEND to the support address. Its body
        // reports wifi as off and has an "Available Memory:" line with digits; (?s) lets .* span
        // newlines.
        ShadowActivity.IntentForResult chooser = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent mail = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Is Wifi On:false"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).matches("(?s).*\\nAvailable Memory: \\d+\\n.*"));
    }

    /** A screen as the home screen's drawer opens it (GridActivity.startActivityWithBundle). */
    static <T extends Activity> T fromDrawer(Class<T> screen) {
        // These flags repeat the drawer's launch, per the helper's comment.
        return open(screen, new Intent(app(), screen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)).get();
    }

    /**
     * Clearing the queue first means the intent returned is the one this click started. An
     * implicit intent is reported as its action and data joined by a space. If nothing starts
     * within 2, next is null and this throws.
     */
    static String startedBy(Activity screen, int id) throws Exception {
        shadowOf(app()).clearNextStartedActivities();
        click(screen, id);
        Intent next = runUntilStarted(2);
        return next.getComponent() == null ? next.getAction() + " " + next.getData() : next.getComponent().getClassName();
    }

    @Test
    public void preferencesAreStoredAndTheirPagesOpen() throws Exception {
        signInSettled();
        SettingsActivity_New prefs = fromDrawer(SettingsActivity_New.class);
        // The starting state of each toggle is read, and each is expected to be flipped after one
        // click.
        boolean email = checked(prefs, R.id.email_togglebutton), cellular = checked(prefs, R.id.audio_video_togglebutton),
                sound = checked(prefs, R.id.notification_sound_togglebutton);
        click(prefs, R.id.email_togglebutton);
        click(prefs, R.id.audio_video_togglebutton);
        click(prefs, R.id.notification_sound_togglebutton);
        // The cellular choice goes to the "download_on_cellular_info_pref" preferences, opened
        // with mode 0, which is private.
        assertEquals(!cellular, AppUtils.isDownloadOnCellular(app().getSharedPreferences("download_on_cellular_info_pref", 0)));
        prefs = fromDrawer(SettingsActivity_New.class);                     // read back
        assertEquals(!email, checked(prefs, R.id.email_togglebutton));
        assertEquals(!cellular, checked(prefs, R.id.audio_video_togglebutton));
        assertEquals(!sound, checked(prefs, R.id.notification_sound_togglebutton));
        // The reset-password row stays hidden for this user.
        assertEquals(View.GONE, prefs.findViewById(R.id.reset_password).getVisibility());

        // One file is planted in the cache and one thumbnail under files/dhq/Images/ListImages,
        // and clearing the cache must delete both.
        File cached = new File(app().getCacheDir(), "page.tmp"), thumb = new File(app().getFilesDir(), "dhq/Images/ListImages/1001.png");
        thumb.getParentFile().mkdirs();
        assertTrue(cached.createNewFile() && thumb.createNewFile());
        click(prefs, R.id.clear_cache_section);
        assertFalse(cached.exists() || thumb.exists());

        assertEquals(CustomHomeScreenActivity.class.getName(), startedBy(prefs, R.id.custom_home_screen_section));
        // The queue is cleared before each click so runUntilStarted returns that click's own
        // intent.
        shadowOf(app()).clearNextStartedActivities();
        click(prefs, R.id.privacy_section);
        Intent privacy = runUntilStarted(2);
        assertEquals(ActionButtonWebview.class.getName(), privacy.getComponent().getClassName());
        // The privacy page opens in ActionButtonWebview, with the channel name as a query
        // parameter and the terms title.
        assertEquals("https://portal.example/privacy?chan_name=SampleChannel", privacy.getStringExtra("url"));
        assertEquals(text(R.string.terms_and_conditions), privacy.getStringExtra("title"));
        shadowOf(app()).clearNextStartedActivities();
        click(prefs, R.id.change_passcode_section);
        Intent passcode = runUntilStarted(2);
        assertEquals(MPinActivity.class.getName(), passcode.getComponent().getClassName());
        // The passcode page opens in change mode, flagged by MPinActivity.changePasscodeKey.
        assertTrue(passcode.getBooleanExtra(MPinActivity.changePasscodeKey, false));
    }

    @Test
    public void aboutShowsTheChannelTextAndLinksToTheMaker() throws Exception {
        signInSettled();
        AboutUsActivity_New about = fromDrawer(AboutUsActivity_New.class);
        assertEquals("News, learning and tools for the staff.", ((TextView) about.findViewById(R.id.app_description_text)).getText().toString());
        // The build line ends with " v" followed by the version_name string.
        assertTrue(((TextView) about.findViewById(R.id.build_version)).getText().toString().endsWith(" v" + text(R.string.version_name)));
        // Tapping the build line starts an ACTION_VIEW of the maker's site.
        assertEquals(Intent.ACTION_VIEW + " http://www.vendor.example", startedBy(about, R.id.build_version));
        click(about, R.id.back_section);
        // The back row finishes the screen.
        assertTrue(about.isFinishing());
    }
}
