/*
 * Counts started activities and calls onAppForeground when the count leaves zero and
 * onAppBackground when it returns to zero; subclasses supply both hooks.
 */
package com.cysaro.dronalite.pauseResumeLibrary;

import android.app.Application;

public abstract class AbstractAppPauseApplication extends Application {
    private int startedActivityCount = 0;

    protected abstract void onAppForeground();

    protected abstract void onAppBackground();

    public final void activityStarted() {
        if (this.startedActivityCount == 0) {
            this.onAppForeground();
        }
        ++this.startedActivityCount;
    }

    public final void activityStopped() {
        // Each call must follow a matching activityStarted; the hook fires only when the count
        // lands exactly on zero.
        --this.startedActivityCount;
        if (this.startedActivityCount == 0) {
            this.onAppBackground();
        }
    }
}
