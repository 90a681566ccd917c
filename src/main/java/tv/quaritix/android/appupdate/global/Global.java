package tv.quaritix.android.appupdate.global;

import android.content.Context;

/**
 * State of the update run in this process: who asks (context, package, token), whether a check or
 * an install is going on, and how events are reported.
 */
public class Global {
    public static Context sContext;
    public static String sPkgName;
    public static String token;
    /** "1" full package, "2" diff package. */
    public static String sReportType = "1";
    /** 0 reports nothing, 1 errors, 2 errors and info. */
    public static int sLogLevel;
    public static volatile boolean sIsUpgrading;
    public static volatile boolean sIsInstall;
    private static volatile boolean sIsDiffUpgrade;

    public static boolean getIsDiffUpgrade() {
        return sIsDiffUpgrade;
    }

    public static void setIsDiffUpgrade(boolean isDiffUpgrade) {
        sIsDiffUpgrade = isDiffUpgrade;
    }
}
