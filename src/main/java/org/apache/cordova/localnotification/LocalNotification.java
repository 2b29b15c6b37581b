package org.apache.cordova.localnotification;

import android.content.Context;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.localnotification.notification.Builder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin through which the open micro-app shows local notifications. "schedule" takes the
 * options of one notification, or an array of them, and shows each one; a tap opens the micro-app
 * that was open when it was shown.
 */
public class LocalNotification extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!action.equals("schedule")) {
            return false;
        }
        Context context = cordova.getActivity().getApplicationContext();
        JSONArray list = args.optJSONArray(0);
        if (list == null) {
            list = new JSONArray().put(args.getJSONObject(0));
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject options = list.getJSONObject(i);
            new Builder(context, options).build().show();
        }
        callbackContext.success(String.valueOf(list.length()));
        return true;
    }
}
