// Stand-in for Apache Cordova's org.apache.cordova.CordovaInterface: what a screen hosting a
// CordovaWebView offers to the plugins (its activity, activity results, permissions, threads).
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** A screen that does not route activity results to a plugin keeps none. */
    default void setActivityResultCallback(CordovaPlugin plugin) {
    }

    Activity getActivity();

    Object onMessage(String id, Object data);

    ExecutorService getThreadPool();

    void requestPermission(CordovaPlugin plugin, int requestCode, String permission);

    void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions);

    boolean hasPermission(String permission);
}
