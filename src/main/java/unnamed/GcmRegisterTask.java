/*
 * Registers the device for cloud messaging on a background thread, then passes the registration ID
 * to AppUtils to send to the backend and store, returning a status message string.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class GcmRegisterTask extends AsyncTask {
    final Context context;
    final GoogleCloudMessaging gcm;

    GcmRegisterTask(Context context, GoogleCloudMessaging gcm) {
        this.context = context;
        this.gcm = gcm;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        String msg;
        Context appContext = this.context;
        GoogleCloudMessaging messaging = this.gcm;
        String[] regid = new String[1];
        try {
            // A null client passed in is replaced by the shared instance for the stored context.
            if (messaging == null) {
                messaging = GoogleCloudMessaging.getInstance(appContext);
            }
            regid[0] = messaging.register("YOUR_GCM_SENDER_ID");
            msg = "Device registered, registration ID=" + regid[0];
            AppUtils.sendRegistrationIdToBackend(appContext, regid[0]);
            AppUtils.storeRegistrationId(appContext, regid[0]);
        } catch (IOException ex) {
            msg = "Error :" + ex.getMessage();
        }
        return msg;
    }
}
