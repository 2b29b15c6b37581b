// Stand-in for Chromium's org.chromium.base.ApplicationStatus (shipped with Crosswalk): gives the
// application's context, here the one that the app's Application class keeps.
package org.chromium.base;

import android.content.Context;

import com.cysaro.dronalite.queueTasks.ApplicationController;

public class ApplicationStatus {

    public static Context getApplicationContext() {
        return ApplicationController.getAppContext();
    }
}
