/*
 * Checks how QCDelegate reports SDK results, HTTP failures, the channel mark and the OAID to Lua,
 * and how QCPermissionHelper moves between states. Each result is read back from the Lua log as
 * the callback name followed by its JSON argument.
 */
package com.privirix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.sdk.qc.QCDelegate;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;

public class QCTest extends JobTest {
    @Test
    public void everySdkResultReachesLua() throws Exception {
        callFromLua(() -> QCDelegate.delayInit("{}"));
        callFromLua(() -> {
            QCDelegate.login("1");
            QCDelegate.pay("{\"productId\":\"gems\"}");
        });
        // One onQCCallback per call, in call order, each with request, result and params fields.
        assertEquals(Arrays.asList(
                "onQCCallback {\"request\":1,\"result\":0,\"params\":\"{}\"}",
                "onQCCallback {\"request\":2,\"result\":1,\"params\":\"not signed in\"}",
                "onQCCallback {\"request\":8,\"result\":2,\"params\":\"unpaid\"}"), lua());
    }

    @Test
    public void httpFailuresReachLuaWithOptionalException() throws Exception {
        callFromLua(() -> QCDelegate.delayInit("{}"));
        // Calls the registered failure callback directly on the test thread; entry 0 of the Lua
        // log is the init callback, so the failures start at 1.
        HttpWrapper.failCb.onFail("http://127.0.0.1/a", 500, new IOException());
        HttpWrapper.failCb.onFail("http://127.0.0.1/b", 404, null);
        JSONObject withException = new JSONObject(lua().get(1).substring("onQCHttpFailCallback ".length()));
        assertEquals(500, withException.getInt("code"));
        assertEquals("class java.io.IOException", withException.getString("exception"));
        // The exception appears as its class text, and message is omitted because this IOException
        // has none.
        assertFalse(withException.has("message"));
        // With no exception that key is absent; org.json escapes each slash in the url.
        assertEquals("onQCHttpFailCallback {\"url\":\"http:\\/\\/127.0.0.1\\/b\",\"code\":404}", lua().get(2));
    }

    @Test
    public void adTagIsTheChannelMarkOrEmpty() {
        // Read from the channels file in the test assets.
        assertEquals("channel_test", QCDelegate.getAdTag());
        // A device without the channels file.
        QCDelegate.getInstance().init(new Activity() {
            @Override
            public Context getApplicationContext() {
                return new ContextWrapper(activity) {
                    @Override
                    public AssetManager getAssets() {
                        return new AssetManager();
                    }
                };
            }
        }, false);
        assertEquals("", QCDelegate.getAdTag());
    }

    @Test
    public void oaidReachesLuaAndNoneIsEmpty() {
        // With no OAID the callback argument is an empty object.
        QCDelegate.getOaid();
        DeviceInfo.getInstance().setOaid("oaid-9");
        try {
            QCDelegate.getOaid();
        } finally {
            // DeviceInfo is shared, so the OAID is cleared even when the call fails.
            DeviceInfo.getInstance().setOaid(null);
        }
        assertEquals(Arrays.asList("onQCGetOaid {}", "onQCGetOaid {\"oaid\":\"oaid-9\"}"), lua());
    }

    @Test
    public void permissionIsDisabledOnlyWhenAskedAndNoRationale() {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        QCPermissionHelper helper = QCPermissionHelper.getInstance();
        assertEquals(QCPermissionStatus.PERMISSION_DENIED, helper.getPermissionStatusEnum(permission));
        // Asking flags the permission and returns true, and the request code is passed to the
        // activity.
        assertTrue(helper.requestPermissions(new String[] {permission}, 7));
        assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Asked before, with no rationale shown now: disabled.
        assertEquals(QCPermissionStatus.PERMISSION_DISABLED, helper.getPermissionStatusEnum(permission));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        // Once a rationale would be shown, it is only denied again.
        assertEquals(QCPermissionStatus.PERMISSION_DENIED, helper.getPermissionStatusEnum(permission));
        shadowOf(activity.getApplication()).grantPermissions(permission);
        assertEquals(QCPermissionStatus.PERMISSION_GRANTED, helper.getPermissionStatusEnum(permission));
        // Nothing is missing, so no request is made and the result is false.
        assertFalse(helper.requestPermissions(new String[] {permission}, 8));
    }
}
