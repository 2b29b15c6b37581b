package org.apache.cordova.localnotification.notification;

/**
 * Told when the device has started again; shows every stored local notification once more.
 */
public class RestoreReceiver extends AbstractRestoreReceiver {

    @Override
    public void onRestore(Notification notification) {
        notification.show();
    }

    @Override
    public Notification buildNotification(Builder builder) {
        return builder.build();
    }
}
