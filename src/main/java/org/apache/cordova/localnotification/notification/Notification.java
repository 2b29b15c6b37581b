package org.apache.cordova.localnotification.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

/**
 * One local notification: its options, the platform builder prepared from them by Builder, and
 * the receiver class that is told when it triggers.
 */
public class Notification {

    private final Context context;
    private final Options options;
    private final NotificationCompat.Builder builder;
    private final Class<?> triggerReceiver;

    public Notification(Context context, Options options, NotificationCompat.Builder builder, Class<?> triggerReceiver) {
        this.context = context;
        this.options = options;
        this.builder = builder;
        this.triggerReceiver = triggerReceiver;
    }

    /**
     * Shows the notification in the status bar and keeps its options in the app's store, from
     * which it is cleared or restored.
     */
    public void show() {
        Manager.getInstance(context).getPrefs().edit().putString(options.getIdStr(), options.toString()).apply();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.notify(options.getId(), builder.build());
        }
    }

    /**
     * Removes the notification from the status bar and from the app's store of notifications.
     */
    public void clear() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(options.getId());
        }
        Manager.getInstance(context).getPrefs().edit().remove(options.getIdStr()).apply();
    }
}
