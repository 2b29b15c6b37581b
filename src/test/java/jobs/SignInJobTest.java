package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.cysaro.dronalite.activities.MPinActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.DBManager;

@RunWith(RobolectricTestRunner.class)
public class SignInJobTest extends JobTestSupport {

    @Test
    public void passwordSignInStoresTokensAndOpensMpin() throws Exception {
        Intent next = signIn("jane.doe@example.com", "Secret#1");
        assertNotNull(next);
        assertEquals(MPinActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", DBManager.getUserId(unnamed.AppState.getInstance().getDeviceId(org.robolectric.RuntimeEnvironment.getApplication())));
    }
}
