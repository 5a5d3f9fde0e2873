/*
 * Wraps the ThinkingData analytics SDK so the game can call it through static methods. init stores
 * the Activity. delayInit parses appId, serverUrl and enableAutoTrack from JSON on the UI thread,
 * falls back to a manifest URL, creates the shared SDK instance, optionally turns on auto tracking
 * and signals Lua with onTAInit. Every other method checks that instance and does nothing, or
 * returns an empty ID, until delayInit has run. The JSON-taking methods parse their string first
 * and print a parse error instead of throwing it.
 */
package com.privirix.sdk.thinkingdata;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.privirix.sdk.Toolkit.ToolUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingDataDelegate {
    private final static String TAG = "ThinkingDelegate";

    ///////////////////////////////////////////////////////////////////////////////
    ///// Singleton
    private static ThinkingAnalyticsSDK sInstance;
    /**
     * Set by init. delayInit passes it to sharedInstance, so init has to come first.
     */
    private static Activity sActivity;
///////////////////////////////////////////////////////////////////////////////


    public void init(Activity activity, Boolean isDebug) {
        sActivity = activity;
    }

    public static void delayInit(final String param) {
        ToolUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // These defaults matter when parsing stops partway. Keys read before the failure
                // keep their values and the later ones keep these. For example, JSON with appId
                // but no serverUrl throws at serverUrl, so enableAutoTrack stays false and the
                // manifest URL is used.
                String appID = "";
                String serverUrl = "";
                boolean enableAutoTrack = false;
                try {
                    JSONObject params = new JSONObject(param);
                    appID = params.getString("appId");
                    serverUrl = params.getString("serverUrl");
                    enableAutoTrack = params.getBoolean("enableAutoTrack");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A serverUrl that is present but empty also falls back to the
                // ThinkingDataServerUrl manifest lookup.
                if (TextUtils.isEmpty(serverUrl)) {
                    serverUrl = ToolUtil.FindManifestData("ThinkingDataServerUrl");
                }
                Log.d(TAG, "ThinkingData sdk init with appId: " + appID + ",serverUrl:" + serverUrl);
                // sharedInstance is still called when appID came out empty.
                sInstance = ThinkingAnalyticsSDK.sharedInstance(sActivity, appID, serverUrl);

                if (enableAutoTrack) {
                    enableAutoTrack();
                }

                // Lua is told after sInstance has been assigned, so calls made from the onTAInit
                // handler reach the SDK. The signal is sent even if the JSON failed to parse.
                ToolUtil.callLuaCallBack("onTAInit", "");
            }
        });
    }

    /**
     * Enables only the app start and app end events. Before delayInit this logs and does nothing.
     */
    public static void enableAutoTrack() {
        Log.d(TAG, "enableAutoTrack");
        List<ThinkingAnalyticsSDK.AutoTrackEventType> eventTypeList = new ArrayList<>();
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        eventTypeList.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        if (null != sInstance) {
            sInstance.enableAutoTrack(eventTypeList);
        }
    }

    public static void enableTracking(Boolean status) {
        if (null != sInstance) {
            sInstance.enableTracking(status);
        }
    }

    public static void identify(String id) {
        if (null != sInstance) {
            sInstance.identify(id);
        }
    }

    /**
     * Returns an empty string instead of null before initialization.
     */
    public static String getDistinctId() {
        if(null != sInstance) {
            return sInstance.getDistinctId();
        }
        else return "";
    }

    public static void login(String accountID) {
        if (null != sInstance) {
            sInstance.login(accountID);
        }
    }

    public static void logout() {
        if (null != sInstance) {
            sInstance.logout();
        }
    }


    /**
     * The whole string must be one JSON object. On a parse error nothing is set, and only the
     * stack trace is printed.
     */
    public static void setSuperProperties(String param) {
        Log.d(TAG, "setSuperProperties:" + param);
        try {
            JSONObject obj = new JSONObject(param);
            if (null != sInstance) {
                sInstance.setSuperProperties(obj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void unsetSuperProperty(String key) {
        Log.d(TAG, "unsetSuperProperty:" + key);
        if (null != sInstance) {
            sInstance.unsetSuperProperty(key);
        }
    }

    public static void timeEvent(String key) {
        Log.d(TAG, "timeEvent:" + key);
        if (null != sInstance) {
            sInstance.timeEvent(key);
        }
    }

    /**
     * user_set, user_setOnce and user_add below share the same flow: parse the string as a JSON
     * object, then pass it on only if the SDK exists.
     */
    public static void userSet(String param) {
        Log.d(TAG, "userSet:" + param);
        try {
            JSONObject params = new JSONObject(param);
            if (null != sInstance) {
                sInstance.user_set(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void userSetOnce(String param) {
        Log.d(TAG, "userSetOnce:" + param);
        try {
            JSONObject params = new JSONObject(param);
            if (null != sInstance) {
                sInstance.user_setOnce(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void userAdd(String param) {
        Log.d(TAG, "userAdd:" + param);
        try {
            JSONObject params = new JSONObject(param);
            if (null != sInstance) {
                sInstance.user_add(params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other user methods, the argument is passed through as a plain property name and
     * is not parsed as JSON.
     */
    public static void userUnset(String param) {
        Log.d(TAG, "userUnset:" + param);
        try {
            if (null != sInstance) {
                sInstance.user_unset(param);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches every Exception, not just JSON errors, so failures inside the SDK call are printed
     * instead of thrown.
     */
    public static void userDelete() {
        Log.d(TAG, "userDelete");
        try {
            if (null != sInstance) {
                sInstance.user_delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A param string that is not valid JSON drops the event, even when the SDK is ready.
     */
    public static void track(String eventName, String param) {
        Log.d(TAG, "trackEvent:" + eventName + " with data: " + param);
        try {
            JSONObject params = new JSONObject(param);
            if (null != sInstance) {
                sInstance.track(eventName, params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    // dateTime为空时使用当前时间，timezone为空时，默认为当前时区
    public static void trackWithTime(String eventName,
                                String param,
                                String dateTime,
                                String timezone) {
        Log.d(TAG, "trackWithTime:" + eventName + " with data: " + param + ",date: " + dateTime + ",zone:" + timezone);

        // Seconds run straight into three millisecond digits, so the time part "12:30:05123" means
        // 12:30:05.123. The text is read in the device's default zone, not in timezone. Text without
        // the millisecond digits is read to the second; text that is no date gives the current time.
        Date when = TextUtils.isEmpty(dateTime) ? new Date() : new SimpleDateFormat("yyyy-MM-dd HH:mm:ssSSS").parse(dateTime, new ParsePosition(0));
        if (when == null) when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime, new ParsePosition(0));
        if (when == null) when = new Date();
        // An unknown zone ID makes TimeZone.getTimeZone return GMT instead of failing. For
        // example, "Asia/Shanghai" is honored, but a misspelled ID silently becomes GMT.
        TimeZone zone = TextUtils.isEmpty(timezone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone);
        // The date and zone are settled before this point, so a bad param string drops the event
        // even when the date parsed.
        try {
            JSONObject params = new JSONObject(param);
            if (null != sInstance) {
                sInstance.track(eventName, params, when, zone);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
