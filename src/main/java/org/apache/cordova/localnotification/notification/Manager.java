package org.apache.cordova.localnotification.notification;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store of the app's local notifications: the options JSON of each one, kept in shared
 * preferences under its id.
 */
public class Manager {

    static final String PREF_KEY = "LocalNotification";

    private final Context context;

    private Manager(Context context) {
        this.context = context;
    }

    public static Manager getInstance(Context context) {
        return new Manager(context.getApplicationContext());
    }

    /**
     * The options of every stored notification. An entry that is not valid JSON is skipped.
     */
    public List<JSONObject> getOptions() {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Map.Entry<String, ?> entry : getPrefs().getAll().entrySet()) {
            Object value = entry.getValue();
            if (value instanceof String) {
                try {
                    list.add(new JSONObject((String) value));
                } catch (JSONException ignored) {
                }
            }
        }
        return list;
    }

    SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
    }
}
