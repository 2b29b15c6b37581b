// Stand-in for Play services' com.google.android.gms.gcm.GoogleCloudMessaging: register answers a
// registration id that this stand-in makes once per app install (random, kept in the app's
// preferences, dropped again by unregister); no push service is contacted.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static GoogleCloudMessaging instance;
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context);
        }
        return instance;
    }

    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("gcm_registration", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    public synchronized void unregister() throws IOException {
        context.getSharedPreferences("gcm_registration", Context.MODE_PRIVATE).edit()
                .remove("registration_id").commit();
    }
}
