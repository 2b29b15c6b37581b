// Stand-in for the crash-reporting SDK's initialisation (obfuscated as CrashReporter.a(context,
// config)) that ApplicationController makes; this stand-in reports and records nothing.
package unnamed;

import android.content.Context;

public final class CrashReporter {

    public static void a(Context context, ReporterConfig.ReporterConfigBuilder config) {
    }
}
