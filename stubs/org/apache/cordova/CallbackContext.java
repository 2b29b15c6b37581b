// Stand-in for Apache Cordova's org.apache.cordova.CallbackContext: keeps the first answer that a
// plugin gives to one call (success or error, with its value) for whoever made the call.
package org.apache.cordova;

import org.json.JSONObject;

public class CallbackContext {

    private boolean finished;
    private boolean success;
    private Object message;

    CallbackContext() {
    }

    private synchronized void finish(boolean success, Object message) {
        if (finished) {
            return;
        }
        this.finished = true;
        this.success = success;
        this.message = message;
    }

    public void success(JSONObject message) {
        finish(true, message);
    }

    public void success(String message) {
        finish(true, message);
    }

    public void error(String message) {
        finish(false, message);
    }

    public void error(int message) {
        finish(false, message);
    }

    /** Whether the plugin has answered. */
    public synchronized boolean isFinished() {
        return finished;
    }

    /** Whether the answer was a success (false for an error or no answer yet). */
    public synchronized boolean isSuccess() {
        return success;
    }

    /** The value the plugin answered with: a JSONObject, String or Integer; null before it answers. */
    public synchronized Object getMessage() {
        return message;
    }
}
