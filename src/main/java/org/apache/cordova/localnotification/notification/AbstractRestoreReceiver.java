package org.apache.cordova.localnotification.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

abstract public class AbstractRestoreReceiver extends BroadcastReceiver {

    public AbstractRestoreReceiver() {
        super();
    }

    /**
     * Rebuilds every stored notification through the subclass's buildNotification and passes each
     * one to onRestore, in the order Manager.getOptions returns them. With no stored options,
     * nothing is called.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Manager manager = Manager.getInstance(context);

        for (JSONObject options : manager.getOptions()) {
            Notification toast = buildNotification(new Builder(context, options));
                onRestore(toast);
        }
    }


    /**
     * Called for each restored notification.
     *
     * @param notification Local notification object.
     */
    abstract public void onRestore(Notification notification);

    /**
     * Called on build call. Time to apply custom settings and actions.
     *
     * @param builder Local notification builder
     */
    abstract public Notification buildNotification(Builder builder);

}
