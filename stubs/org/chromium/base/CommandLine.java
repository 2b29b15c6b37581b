// Stand-in for Chromium's org.chromium.base.CommandLine (shipped with Crosswalk): the process-wide
// web engine switches, set once by init.
package org.chromium.base;

public abstract class CommandLine {

    private static String[] switches;

    public static synchronized boolean isInitialized() {
        return switches != null;
    }

    public static synchronized void init(String[] args) {
        switches = args == null ? new String[0] : args.clone();
    }
}
