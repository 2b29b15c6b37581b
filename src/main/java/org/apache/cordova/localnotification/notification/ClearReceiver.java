package org.apache.cordova.localnotification.notification;

/**
 * Told when the user swipes a local notification away; drops it from the store.
 */
public class ClearReceiver extends AbstractClearReceiver {

    @Override
    public void onClear(Notification notification) {
        notification.clear();
    }
}
