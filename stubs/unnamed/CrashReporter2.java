// Stand-in for the crash-reporting SDK's kit (Crashlytics style) with its custom keys; this stand-in
// reports and records nothing.
package unnamed;

public final class CrashReporter2 {

    public static void setCustomKey(String key, String value) {
    }
}
