package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysaro.mondelez.R;

import unnamed.AppState;
import unnamed.AppUtils;

/**
 * Fires when the offline-days limit scheduled by the background service runs out. If the device
 * is still offline the app is closed and the user is told that the offline limit has expired; the
 * notice is raised once per session.
 */
public class AlarmReciever extends BroadcastReceiver {

    public AlarmReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!AppUtils.isOnline(context)) {
                AppUtils.sendLocalBroadcast("finish_all_activities_close_app", context, (Bundle) null);
                if (!AppState.getInstance().hasUpdate) {
                    AppUtils.handleNotification(context, context.getResources().getString(R.string.systemmessage),
                            context.getResources().getString(R.string.offlinelimitexpired), 20, 0, false, "");
                    AppState.getInstance().hasUpdate = true;
                }
            }
        } catch (Exception e) {
            AppUtils.logException(e, "onReceive", "AlarmReciever");
        }
    }
}
