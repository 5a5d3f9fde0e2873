/*
 * Forwards game events to SupereraAnalysisSDK. init only stores the Activity in a static field.
 * delayInit later parses JSON parameters on the UI thread, starts the SDK with cpid and game ID
 * values from manifest lookups, logs an app_init event and notifies Lua with onJoDoInitOk. The
 * static log methods turn JSON strings into flat string maps and pass them to logCustomEvent on
 * the lazily created singleton. onResume and onPause reach the SDK only after that start has
 * succeeded.
 */
package com.privirix.sdk.jodo;

import android.app.Activity;
import android.util.Log;

import com.base.id.Puid;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.superera.SupereraAnalysisSDK;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JoDoDelegate {
    private final static String TAG = "JoDoDelegate";

    ////////////////////////////////////////////////////////////////
    // 单例实现
    private static JoDoDelegate instance = null;
    private static boolean isInit = false;
    /**
     * Set by init and read by initSdk, which calls getApplicationContext on it, and by getPuid, so
     * init has to run before either of them.
     */
    private static Activity sActivity;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static JoDoDelegate getInstance() {
        if (null == instance) {
            instance = new JoDoDelegate();
        }
        return instance;
    }

    ////////////////////////////////////////////////////////////////
    private boolean inited = false;


    public void init(Activity activity, Boolean isDebug) {
        sActivity = activity;
    }

    public static void delayInit(String jsonParams) {
        JoDoDelegate.getInstance().initSdk(jsonParams);
    }

    /**
     * All six keys must be present in the JSON, because getString throws JSONException on a
     * missing or null key. When that happens no event is logged and only the stack trace is
     * printed. Non-string values such as numbers are stored as their text.
     */
    public static void logAdEvent(String eventName, String jsonParams) {
        Log.d(TAG, "logAdEvent: eventName = " + eventName + ", jsonParams = " + jsonParams);
        try {
            JSONObject obj = new JSONObject(jsonParams);
            Map<String, String> params = new HashMap<>();
            params.put("uid", obj.getString("uid"));
            params.put("adSource", obj.getString("adSource"));
            params.put("adType", obj.getString("adType"));
            params.put("adPlacementId", obj.getString("adPlacementId"));
            params.put("adUnitId", obj.getString("adUnitId"));
            params.put("AdEntrance", obj.getString("AdEntrance"));
            JoDoDelegate.getInstance().logCustomEvent(eventName, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only uid. Any other keys in the JSON are ignored, and a missing uid drops the event.
     */
    public static void logLoginEvent(String eventName, String jsonParams) {
        Log.d(TAG, "logLoginEvent: eventName = " + eventName + ", jsonParams = " + jsonParams);
        try {
            JSONObject obj = new JSONObject(jsonParams);
            Map<String, String> params = new HashMap<>();
            params.put("uid", obj.getString("uid"));
            JoDoDelegate.getInstance().logCustomEvent(eventName, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands sActivity to Puid and turns a null result into an empty string, so callers never
     * receive null.
     */
    public static String getPuid() {
        String puid = Puid.getPuid(sActivity);
        Log.d(TAG, "puid = " + puid);
        return (puid == null ? "" : puid);
    }

    public static void logGetOaid(String oaid) {
        Log.d(TAG, "logGetOaid:" + oaid);
        Map<String, String> params = new HashMap<>();
        params.put("oaid", oaid);
        JoDoDelegate.getInstance().logCustomEvent("get_oaid", params);
    }

    private void logAppInitEvent(String deviceId, String imei, String androidId) {
        Log.d(TAG, "logAppInitEvent: eventName =app_init, deviceId = " + deviceId + ", imei = " + imei + ", androidid = " + androidId);
        Map<String, String> params = new HashMap<>();
        params.put("deviceId", deviceId);
        params.put("imei", imei);
        params.put("androidid", androidId);
        logCustomEvent("app_init", params);
    }

    public void logCustomEvent(String eventName, Map<String, String> params) {
        SupereraAnalysisSDK.logCustomEvent(eventName, params);
    }

    /**
     * The inited check sits inside the Runnable, so repeated delayInit calls start the SDK only
     * once, provided they all run on the UI thread.
     */
    private void initSdk(String jsonParams) {
        ToolUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (inited) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(jsonParams);
                    // adTag and deviceId are required. If either is missing, the JSONException
                    // aborts before initSDK and inited stays false, so a later delayInit can try
                    // again.
                    String adTag = obj.getString("adTag");
                    String deviceId = obj.getString("deviceId");
                    String imei = ToolUtil.getIMEI();
                    String androidid = ToolUtil.getAndroidID();

                    String cpid = ToolUtil.FindManifestData("JoDoCpid");
                    String gameId = ToolUtil.FindManifestData("JodoGameId");

                    SupereraAnalysisSDK.initSDK(sActivity.getApplicationContext(), adTag, cpid, gameId);
                    // Set right after initSDK so that onResume and onPause begin forwarding and
                    // later runs of this Runnable return early.
                    inited = true;

                    Log.d(TAG, "SupereraAnalysisSDK inited with adTag:" + adTag + ", cpid:" + cpid + ", gameId:" + gameId);
                    logAppInitEvent(deviceId, imei, androidid);

                    // Lua is notified only after the SDK has started and the app_init event has
                    // been logged, with an empty payload.
                    ToolUtil.callLuaCallBack("onJoDoInitOk", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Lifecycle calls made before initSdk succeeds are dropped, not queued.
     */
    public void onResume() {
        if (!inited) return;
        Log.d(TAG, "SupereraAnalysisSDK onResume");
        SupereraAnalysisSDK.onResume();
    }

    public void onPause() {
        if (!inited) return;
        Log.d(TAG, "SupereraAnalysisSDK onPause");
        SupereraAnalysisSDK.onPause();
    }
}
