/*
 * Static helpers built on currentActivity, which AppActivity sets before any delegate inits; each
 * method reads it, so calling any of them earlier fails. They cover posting to the UI thread,
 * calling Lua global functions through the Cocos2d-x bridge, reading manifest meta-data, device
 * ids, the files folder and toasts.
 */
package com.privirix.sdk.Toolkit;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * What the delegates share: the game's activity, its UI thread, the manifest and the way back to
 * Lua.
 */
public class ToolUtil {
    private final static String TAG = "ToolUtil";

    /**
     * The game's activity, set by AppActivity.onCreate before any delegate is inited.
     */
    public static Activity currentActivity;

    public static void runOnUIThread(Runnable runnable) {
        // Runs at once when already on the UI thread, otherwise posts to it.
        currentActivity.runOnUiThread(runnable);
    }

    /**
     * Calls the Lua global function luaFunctionName with one string argument.
     */
    public static void callLuaCallBack(String luaFunctionName, String value) {
        Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(luaFunctionName, value);
    }

    /**
     * Reads an application meta-data value as text, or null when the key is missing. aapt stores
     * a value such as "10001" as a number, so the value is read as an object and not with
     * getString.
     */
    public static String FindManifestData(String key) {
        try {
            // Without GET_META_DATA the returned info carries no metaData bundle.
            ApplicationInfo info = currentActivity.getPackageManager().getApplicationInfo(
                    currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // String.valueOf keeps any stored type readable, so a boolean value comes back as
            // "true" or "false".
            return value == null ? null : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "FindManifestData: " + key, e);
            return null;
        }
    }

    /**
     * The device id, or "" when the device won't tell (no READ_PHONE_STATE, or Android 10+).
     */
    public static String getIMEI() {
        try {
            TelephonyManager manager = (TelephonyManager) currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
            // A null manager or a null id becomes the empty string, so callers never get null.
            String imei = manager == null ? null : manager.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            Log.d(TAG, "getIMEI refused: " + e.getMessage());
            return "";
        }
    }

    public static String getAndroidID() {
        String id = Settings.Secure.getString(currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings may return null; callers always get a string.
        return id == null ? "" : id;
    }

    /**
     * The engine's writable path: the app's files folder.
     */
    public static String getWritablePath() {
        return currentActivity.getFilesDir().getAbsolutePath();
    }

    /**
     * Shows the string resource resId as a toast, on the UI thread.
     */
    public static void showMessage(final int resId) {
        // resId is final so the posted Runnable can capture it; when called off the UI thread, the
        // toast is shown after this method returns.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(currentActivity, resId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static String GetBundleIdentifier() {
        // The package name the app runs under.
        return currentActivity.getPackageName();
    }
}
