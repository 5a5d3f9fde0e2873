/*
 * Starts the Bugly crash reporter with the value that ToolUtil.FindManifestData returns for the
 * key BuglyAppID. It also offers three hooks that raise a Java crash, an ANR or a native crash on
 * purpose, so that crash reporting can be checked.
 */
package com.privirix.sdk.bugly;

import android.app.Activity;
import android.util.Log;

import com.privirix.sdk.Toolkit.ToolUtil;
import com.tencent.bugly.crashreport.CrashReport;

public class BuglyDelegate {
    private final String TAG = "BuglyDelegate";

    public void init(Activity activity, Boolean isDebug) {
        String buglyAppID = ToolUtil.FindManifestData("BuglyAppID");
        CrashReport.initCrashReport(activity.getApplicationContext(), buglyAppID, isDebug);
        Log.d(TAG, "Bugly sdk init with appId: " + buglyAppID);
    }

    public static void delayInit() {
    }

    /**
     * The Java and ANR tests are posted to the UI thread through ToolUtil, while the native test
     * runs on whichever thread calls it.
     */
    public static void testJavaCrash() {
        ToolUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                CrashReport.testJavaCrash();
            }
        });
    }

    public static void testANRCrash() {
        ToolUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                CrashReport.testANRCrash();
            }
        });
    }

    public static void testNativeCrash() {
        CrashReport.testNativeCrash();
    }
}
