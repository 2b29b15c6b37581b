/*
 * Tests handing the signed-in user over to a native app, starting either from its home tile or
 * from a link in the app's own scheme, both of which reach NativeAppConnect. The screen is
 * expected to start a browsable ACTION_VIEW intent on the target's scheme, carrying a nonce taken
 * from the stored access token and the user id, and then finish. The expected URI is built from
 * whatever token DBManager holds at assertion time, so it stays correct after a refresh. When no
 * activity answers the scheme, the screen stays open and shows its download section instead.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.cysaro.dronalite.activities.GridActivity;
import com.cysaro.dronalite.activities.NativeAppConnect;
import com.cysaro.mondelez.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppState;
import unnamed.DBManager;

/** Handing the signed-in user over to a listed native app, from the home and from a link. */
@RunWith(RobolectricTestRunner.class)
public class NativeAppJobTest extends JobTestSupport {

    static String deviceId() {
        // The device id is the key under which the access token and its saved time are stored.
        return AppState.getInstance().getDeviceId(RuntimeEnvironment.getApplication());
    }

    static String token() {
        return DBManager.getAccessToken(deviceId());
    }

    static String handOver(String token) {
        // The nonce is the token's first 10 characters; for a token "abcdefghijkl",
        // nonce=abcdefghij. A token shorter than 10 characters would make substring throw.
        return "expenses://open?nonce=" + token.substring(0, 10) + "&uid=101";
    }

    @Test
    public void listedNativeAppOpensWithTheTokenAndTheUser() throws Exception {
        GridActivity grid = HomeJobTest.home();
        Intent connect = HomeJobTest.tap(grid, "Expenses");
        NativeAppConnect screen = open(NativeAppConnect.class, connect).get();
        // Waits up to 3 seconds for the next activity start, which should be the hand-over to the
        // native app.
        Intent started = runUntilStarted(3);
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals(handOver(token()), started.getDataString());
        // The screen finishes itself once it has handed the user over.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void tokenDueIsRefreshedFirstAndAMissingAppOffersItsDownload() throws Exception {
        GridActivity grid = HomeJobTest.home();
        Intent connect = HomeJobTest.tap(grid, "Expenses");
        String oldToken = token();
        // The token was saved long ago, so it runs out within the 5 minutes the screen allows.
        String longAgo = new SimpleDateFormat(grid.getString(R.string.standard_date_format), Locale.ENGLISH)
                .format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
        DBManager.updateStringColumn(deviceId(), longAgo, "user_id_table", "token_saved_at", "device_id");
        // No app on the device answers the scheme.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NativeAppConnect screen = open(NativeAppConnect.class, connect).get();
        // The token changes once the refresh finishes, which the screen is expected to do before
        // handing over.
        assertTrue(waitFor(15, () -> !oldToken.equals(token())));
        idle(500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.download_app_section).getVisibility());
        // The saved time is replaced along with the token.
        assertNotEquals(longAgo, DBManager.getInstance().getTokenSavedAt(deviceId()));
    }

    @Test
    public void linkIntoANativeAppRefreshesTheAppAndOpensIt() throws Exception {
        HomeJobTest.home();
        Context app = RuntimeEnvironment.getApplication();
        // A link in the app's own scheme reaches the screen through its filter in the manifest.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mondelez://open?scheme=expenses://open"));
        assertEquals(NativeAppConnect.class.getName(), link.resolveActivity(app.getPackageManager()).getClassName());
        NativeAppConnect screen = open(NativeAppConnect.class, link).get();
        Intent started = runUntilStarted(15);
        // Intents other than ACTION_VIEW are skipped; the loop ends at null if nothing else starts
        // within 15 seconds.
        while (started != null && !Intent.ACTION_VIEW.equals(started.getAction())) {
            started = runUntilStarted(15); // the home that the app's refresh brings up again
        }
        assertNotNull(started);
        assertEquals(handOver(token()), started.getDataString());
        assertTrue(screen.isFinishing());

        // A link without a scheme is refused.
        NativeAppConnect refused = open(NativeAppConnect.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("mondelez://open")).setClass(app, NativeAppConnect.class)).get();
        // A link with no target scheme is refused with a toast, and the screen closes.
        assertEquals(app.getString(R.string.not_valid_app), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void linkIntoANativeAppThatIsNotInstalledOffersItsDownload() throws Exception {
        HomeJobTest.home();
        // No app on the device answers the scheme.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        NativeAppConnect screen = open(NativeAppConnect.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("mondelez://open?scheme=expenses://open"))).get();
        // After the refresh the screen stays and offers the app's download.
        assertTrue(waitFor(15, () -> screen.findViewById(R.id.download_app_section).getVisibility() == View.VISIBLE));
        // The screen stays open so that the user can reach the download.
        assertFalse(screen.isFinishing());
    }
}
