/*
 * Bridges the QC platform SDK and the Lua side of the game. init stores the Activity. delayInit
 * posts initSdk to the UI thread, which starts QCPlatform with the caller's JSON and installs two
 * listeners. The SDK callback becomes a JSON object sent to Lua as onQCCallback, and HTTP failures
 * reported by HttpWrapper go to Lua as onQCHttpFailCallback. The other static methods pass
 * straight through to QCPlatform or QCPlatformEx, except getAdTag, which reads a channel mark from
 * an assets properties file, and getOaid, which reports the device OAID to Lua.
 */
package com.privirix.sdk.qc;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.android.channel.util.DeviceInfo;
import com.privirix.android.channel.util.PropertiesUtil;
import com.privirix.qcsdk.QCPlatform;
import com.privirix.qcsdk.QCPlatformEx;
import com.privirix.qcsdk.misc.QCSDKCallback;
import com.privirix.qcsdk.util.HttpWrapper;
import com.privirix.sdk.Toolkit.ToolUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QCDelegate {
    private final static String TAG = "QCDelegate";

    ///////////////////////////////////////////////////////////////////////////////
    ///// Singleton
    private static QCDelegate sInstance;
    /**
     * Set by init and read by initSdk and getAdTag, so init has to run before both.
     */
    private static Activity sActivity;

    public static QCDelegate getInstance() {
        if (null == sInstance) {
            sInstance = new QCDelegate();
        }
        return sInstance;
    }
///////////////////////////////////////////////////////////////////////////////

    public void init(Activity activity, Boolean isDebug) {
        sActivity = activity;
    }

    /**
     * initSdk is posted through ToolUtil.runOnUIThread instead of being called directly.
     * jsonParams is final so the anonymous Runnable can capture it.
     */
    public static void delayInit(final String jsonParams) {
        Log.d(TAG, "delayInit:" + jsonParams);
        ToolUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                QCDelegate.getInstance().initSdk(jsonParams);
            }
        });
    }

    public void initSdk(String jsonParams) {
        // The callback packs the SDK's three values unchanged: type 1, errcode 0 and args "x" give
        // an object with request 1, result 0 and params "x", sent to Lua as a string.
        QCPlatform.initSDK(sActivity, jsonParams, new QCSDKCallback() {
            @Override
            public void callback(int type, int errcode, String args) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("request", type);
                    params.put("result", errcode);
                    params.put("params", args);
                    ToolUtil.callLuaCallBack("onQCCallback", params.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // This is an assignment to a static field of HttpWrapper, so each initSdk call replaces
        // the previous handler instead of adding one.
        HttpWrapper.failCb = new HttpWrapper.HttpReqFailCb() {

            @Override
            public void onFail(String url, int code, Exception e) {
                try {
                    JSONObject params = new JSONObject();
                    params.put("url", url);
                    params.put("code", code);
                    // Without an exception only url and code are sent. The Class object is
                    // serialized through its toString, giving text such as "class
                    // java.net.SocketTimeoutException". A null message removes the key, because
                    // JSONObject.put with a null value removes the mapping.
                    if (e != null) {
                        params.put("exception", e.getClass());
                        params.put("message", e.getMessage());
                    }
                    ToolUtil.callLuaCallBack("onQCHttpFailCallback", params.toString());
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        };
    }

    /**
     * The static methods from here on forward to the platform singletons and return their results
     * unchanged, adding no checks of their own.
     */
    public static void login(String quickLogin) {
        QCPlatform.getInstance().login(quickLogin);
    }

    public static void logout() {
        QCPlatform.getInstance().logout();
    }

    public static void silentLogout() {
        QCPlatform.getInstance().silentLogout();
    }

    public static void showUserCenter() {
        QCPlatform.getInstance().showUserCenter();
    }

    public static void realNameAuth() {
        QCPlatform.getInstance().realNameAuth();
    }

    public static void bindAccount() {
        QCPlatform.getInstance().bindAccount();
    }

    public static void pay(String jsonParams) {
        QCPlatform.getInstance().pay(jsonParams);
    }

    public static void openService() {
        QCPlatform.getInstance().openServiceChat();
    }

    public static int getServiceMsgUnreadCount() {
        return QCPlatform.getInstance().getServiceMsgUnreadCount();
    }

    public static void joinGroup() {
        QCPlatform.getInstance().joinQQGroup();
    }

    public static void clearData() {
        QCPlatformEx.getInstance().debugClearData();
    }

    public static long getGuestTimeLeft() {
        return QCPlatformEx.getInstance().getGuestTimeLeft();
    }

    /**
     * Loads channels.properties from the app's assets and reads the channelMark entry. A null
     * value becomes an empty string.
     */
    public static String getAdTag() {
        String channelId = PropertiesUtil.getPropValue(
                PropertiesUtil.loadAssetsPropFile(sActivity.getApplicationContext(), "channels.properties"),
                "channelMark");
        return (channelId == null ? "" : channelId);
    }

    /**
     * Both branches send the same onQCGetOaid payload and only the log line differs. An empty OAID
     * gives {"oaid":""}, while a null OAID removes the key and gives {}.
     */
    public static void getOaid() {
        String oaidValue = DeviceInfo.getInstance().getOaid();
        if (!TextUtils.isEmpty(oaidValue)) {
            Log.d(TAG, "oaid already exist, value:" + oaidValue);
            try {
                JSONObject params = new JSONObject();
                params.put("oaid", oaidValue);
                ToolUtil.callLuaCallBack("onQCGetOaid", params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "oaid is empty");
            try {
                JSONObject params = new JSONObject();
                params.put("oaid", oaidValue);
                ToolUtil.callLuaCallBack("onQCGetOaid", params.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passes the Activity's permission result arrays to QCPlatform unchanged.
     */
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        QCPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
