/*
 * Checks what app start-up leaves in place, plus two toolkit helpers. The first test asserts state
 * that its own body never sets up (current activity, crash module, QC ad tag, Topon, JoDo id), so
 * it relies on the JobTest base having started the app. It then runs the WeChat and Weibo delayed
 * inits as Lua would, and checks that a storage permission result is both logged and passed to
 * Lua.
 */
package com.privirix.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.pm.PackageManager;

import com.privirix.sdk.Toolkit.FileUtil;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.jodo.JoDoDelegate;
import com.privirix.sdk.qc.QCDelegate;
import com.privirix.sdk.topon.ToponDelegate;
import com.privirix.sdk.wechat.WechatDelegateHelper;
import com.tencent.bugly.CrashModule;
import com.weibo.WeiboDelegate;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class StartTest extends JobTest {
    @Test
    public void startInitsEveryDelegateAndForwardsPermissionResults() throws Exception {
        assertSame(activity, ToolUtil.currentActivity);
        assertTrue(CrashModule.getInstance().hasInitialized());
        assertEquals("channel_test", QCDelegate.getAdTag());
        assertFalse(ToponDelegate.isAdReady("none"));
        assertFalse(JoDoDelegate.getPuid().isEmpty());
        callFromLua(() -> {
            WechatDelegateHelper.delayInit();
            WeiboDelegate.delayInit();
        });

        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // PERMISSION_DENIED is -1, which is where the "= -1" at the end of the logged line comes
        // from.
        activity.onRequestPermissionsResult(126, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList("permission result 126: " + permissions[0] + " = -1"), logs("QCPlatform"));
        // The Lua payload names the permission without the "android.permission." prefix that
        // permissions[0] carries.
        assertEquals(Arrays.asList("onWXRequestPermissionsFail {\"name\":\"WRITE_EXTERNAL_STORAGE\"}"), lua());
    }

    @Test
    public void manifestDataIsTextEvenWhenItLooksLikeANumber() {
        // 10001 must come back as text, not as a number the meta-data could hold; an unknown key
        // gives null.
        assertEquals("10001", ToolUtil.FindManifestData("JoDoCpid"));
        assertEquals("a1b2c3d4e5", ToolUtil.FindManifestData("BuglyAppID"));
        assertNull(ToolUtil.FindManifestData("NoSuchKey"));
    }

    @Test
    public void copyFileMakesTheTargetFolders() throws Exception {
        File from = new File(activity.getFilesDir(), "a.bin");
        Files.write(from.toPath(), new byte[] {1, 2, 3});
        // The new/folder part does not exist yet, so this only passes if copyFile creates it.
        File to = new File(activity.getCacheDir(), "new/folder/b.bin");
        assertTrue(FileUtil.copyFile(from.getPath(), to.getPath()));
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(to.toPath()));
        // A missing source gives false rather than an exception.
        assertFalse(FileUtil.copyFile(new File(activity.getFilesDir(), "missing").getPath(), to.getPath()));
    }
}
