// Stand-in for Apache Cordova's org.apache.cordova.CordovaPlugin (Crosswalk flavour): the base of the
// app's plugins; CordovaWebView creates each one from res/xml/config.xml and hands it its calls.
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {

    /** The screen that hosts the web view, set by CordovaWebView when it creates the plugin. */
    public CordovaInterface cordova;

    /** Runs action; false when the plugin has no such action. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults)
            throws JSONException {
    }
}
