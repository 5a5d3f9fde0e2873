/*
 * Checks that BuglyDelegate inits the crash SDK with the manifest's app id, and that its test
 * crash is thrown on the main looper rather than the calling thread.
 */
package com.privirix.sdk;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.privirix.sdk.bugly.BuglyDelegate;
import com.tencent.bugly.CrashModule;

import org.junit.Test;

public class BuglyTest extends JobTest {
    @Test
    public void initUsesTheManifestAppId() {
        assertTrue(logs("BuglyDelegate").contains("Bugly sdk init with appId: a1b2c3d4e5"));
        assertTrue(CrashModule.getInstance().hasInitialized());
    }

    @Test
    public void javaTestCrashIsRaisedOnTheMainLooper() throws Exception {
        Throwable[] onCaller = new Throwable[1];
        Thread glThread = new Thread(BuglyDelegate::testJavaCrash);
        glThread.setUncaughtExceptionHandler((thread, e) -> onCaller[0] = e);
        glThread.start();
        glThread.join();
        assertNull(onCaller[0]);
        // The GL thread threw nothing; the crash surfaces only when the main looper runs what was
        // posted.
        assertThrows(RuntimeException.class, JobTest::idle);
    }
}
