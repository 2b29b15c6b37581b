package org.apache.cordova.localnotification.notification;

/**
 * Started by a tap on a local notification; opens the app's page for the notification's package.
 */
public class ClickActivity extends AbstractClickActivity {

    @Override
    public void onClick(Notification notification) {
        launchApp();
    }

    @Override
    public Notification buildNotification(Builder builder) {
        return builder.build();
    }
}
