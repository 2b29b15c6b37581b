package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.SplashScreenActivityNew;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.activities.NotificationScreen;
import com.cysaro.dronalite.services.BackGroundContentReciever_New;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.AppState;
import unnamed.DBManager;

/**
 * Push messages. Google's push service is not here: the tests send the broadcasts that it would deliver
 * to the app's receiver (C2DMReciever, as the manifest declares it).
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest extends JobTestSupport {

    private static Intent fromPushService(String action) {
        Application app = RuntimeEnvironment.getApplication();
        return new Intent(action).addCategory(app.getPackageName());
    }

    private static String storedId() {
        return DBManager.getInstance().getRegistrationId(AppState.getInstance().getDeviceId(RuntimeEnvironment.getApplication()));
    }

    private JSONObject lastToken() {
        JSONArray tokens = server.snapshot().optJSONArray("push_tokens");
        return tokens.length() == 0 ? null : tokens.optJSONObject(tokens.length() - 1);
    }

    @Test
    public void homeRegistersAndNewIdsReachTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadsJobTest.openHome("jane.doe@example.com", "Secret#1");
        assertTrue(waitFor(10, () -> !storedId().equals("") && lastToken() != null));
        assertEquals(storedId(), lastToken().getString("push_token"));
        assertEquals("101", lastToken().getString("uid"));

        // Google hands out a new id: it is sent and stored. An error answer changes nothing.
        app.sendBroadcast(fromPushService("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "gcm-id-2"));
        assertTrue(waitFor(10, () -> storedId().equals("gcm-id-2")));
        assertEquals("gcm-id-2", lastToken().getString("push_token"));
        app.sendBroadcast(fromPushService("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", "gcm-id-3").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        idle(1500);
        assertEquals("gcm-id-2", storedId());
        assertEquals("gcm-id-2", lastToken().getString("push_token"));

        // With an id stored, the next home start leaves the id to the service that sends it again.
        shadowOf(app).clearStartedServices();
        server.advanceClock(5L * 24 * 3600 * 1000);
        String sentBefore = lastToken().getString("date");
        DownloadsJobTest.openHome("jane.doe@example.com", "Secret#1");
        assertTrue(runStartedServices().contains(BackGroundContentReciever_New.class.getName()));
        assertTrue(waitFor(10, () -> !lastToken().optString("date").equals(sentBefore)));
        assertEquals("gcm-id-2", lastToken().getString("push_token"));
    }

    @Test
    public void pushIsShownToASignedInUserAndOpensTheInbox() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Signed out: the device leaves the push service instead of showing anything.
        com.google.android.gms.gcm.GoogleCloudMessaging.getInstance(app).register("sender");
        app.sendBroadcast(fromPushService("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Team day photos").putExtra("cid", "1007"));
        assertTrue(waitFor(5, () -> app.getSharedPreferences("gcm_registration", Context.MODE_PRIVATE).getString("registration_id", null) == null));
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        signIn("jane.doe@example.com", "Secret#1");
        app.sendBroadcast(fromPushService("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Team day photos").putExtra("cid", "1007"));
        assertTrue(waitFor(10, () -> shadowOf(notifications).getAllNotifications().size() == 1));
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Team day photos", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The content's short form gave its first photo, shown as the big picture.
        assertNotNull(shown.extras.get(Notification.EXTRA_PICTURE));

        // A tap opens the app, which goes on to the inbox with the pushed content.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(SplashScreenActivityNew.class.getName(), tapped.getComponent().getClassName());
        open(SplashScreenActivityNew.class, tapped);
        Intent home = runUntilStarted(20);
        assertNotNull(home);
        assertTrue(home.getBooleanExtra("notificationPage", false));
        open(Class.forName(home.getComponent().getClassName()).asSubclass(android.app.Activity.class), home);
        Intent inbox = runUntilStarted(10);
        assertEquals(ListActivity.class.getName(), inbox.getComponent().getClassName());
        assertTrue(inbox.getBooleanExtra("isInbox", false));
        assertEquals("1007", inbox.getStringExtra("cid"));
        // The inbox opens the pushed content's card, and the card opens the content.
        open(ListActivity.class, inbox);
        Intent card = runUntilStarted(10);
        assertEquals(NotificationScreen.class.getName(), card.getComponent().getClassName());
        NotificationScreen shownCard = open(NotificationScreen.class, card).get();
        assertTrue(waitFor(30, () -> org.robolectric.util.ReflectionHelpers.getField(shownCard, "content") != null));
        click(shownCard, com.cysaro.mondelez.R.id.convertView);
        assertEquals("1007", runUntilStarted(10).getStringExtra("cid"));
    }
}
