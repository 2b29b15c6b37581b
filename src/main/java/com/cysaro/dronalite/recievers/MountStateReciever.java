/*
 * On each media-state broadcast, stores the receiving context in a field and compares the action,
 * ignoring case, with the removal, unmount, bad-removal, mount and scanner-finished actions.
 */
package com.cysaro.dronalite.recievers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MountStateReciever extends BroadcastReceiver {
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		String action = intent.getAction();
		// A broadcast with no action throws NullPointerException here.
		if (action
				.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED)
				|| action
						.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED)
				|| action
						.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL)) {			
		} else if (action
				.equalsIgnoreCase(Intent.ACTION_MEDIA_MOUNTED)) {
		} else if (action
				.equalsIgnoreCase(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
		}
	}

}
