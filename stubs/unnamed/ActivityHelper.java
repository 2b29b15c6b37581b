// Stand-in for the crash-reporting SDK's start call (Fabric.with(context, kit) style) that the splash
// screen makes; this stand-in reports and records nothing.
package unnamed;

import android.content.Context;

public final class ActivityHelper {

    public static void initCrashReporter(Context context, CrashReporter2 kit) {
    }
}
