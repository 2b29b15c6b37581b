/*
 * Rebuilds a cleared notification from the broadcast that Builder.applyDeleteReceiver attaches.
 * The options JSON stored under "NOTIFICATION_OPTIONS" is parsed, turned into a Notification by
 * Builder, and passed to the subclass through onClear.
 */
package org.apache.cordova.localnotification.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;

abstract public class AbstractClearReceiver extends BroadcastReceiver {

    public AbstractClearReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        JSONObject opts;

        try {
            String input = extras.getString("NOTIFICATION_OPTIONS");
            opts   = new JSONObject(input);
        } catch (JSONException e) {
            AppUtils.logException(e, "", "");
            return;
        }

        // build() also recreates the click and delete PendingIntents from the parsed options.
        Notification toast = new Builder(context, opts).build();

        onClear(toast);
    }

    /**
     * Called when the notification has been cleared.
     *
     * @param notification Local notification object.
     */
    abstract public void onClear(Notification notification);

}
