// Stand-in for the ThinkingData analytics SDK. It keeps the distinct id, account id, super
// properties, timed events and the tracking switch, and builds each record as the SDK would; where
// the real SDK would upload a record to the server URL, this logs it as JSON.
package cn.thinkingdata.android;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> sInstances = new HashMap<>();

    public enum AutoTrackEventType {
        APP_START, APP_END
    }

    private final String mServerUrl;
    /**
     * In this stub the distinct id is a new random UUID per instance and is never stored, whereas
     * the real SDK keeps its distinct id on the device across launches.
     */
    private String mDistinctId = UUID.randomUUID().toString();
    private String mAccountId;
    private final JSONObject mSuperProperties = new JSONObject();
    private final Map<String, Long> mEventTimers = new HashMap<>();
    private boolean mTracking = true;

    private ThinkingAnalyticsSDK(String serverUrl) {
        mServerUrl = serverUrl;
    }

    /**
     * One instance per app id.
     */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        // The context is ignored in this stub; the real SDK uses it to set up its local storage
        // and uploads.
        ThinkingAnalyticsSDK instance = sInstances.get(appId);
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(serverUrl);
            sInstances.put(appId, instance);
            Log.i(TAG, "instance for app " + appId + ", server " + serverUrl);
        }
        return instance;
    }

    public void enableAutoTrack(List<AutoTrackEventType> eventTypes) {
        Log.i(TAG, "auto-track " + eventTypes);
        if (eventTypes.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start", new JSONObject());
        }
    }

    public void enableTracking(boolean enabled) {
        mTracking = enabled;
    }

    public void identify(String distinctId) {
        mDistinctId = distinctId;
    }

    public String getDistinctId() {
        return mDistinctId;
    }

    public void login(String accountId) {
        mAccountId = accountId;
    }

    public void logout() {
        mAccountId = null;
    }

    public void setSuperProperties(JSONObject properties) {
        merge(properties, mSuperProperties);
    }

    public void unsetSuperProperty(String key) {
        mSuperProperties.remove(key);
    }

    public void timeEvent(String eventName) {
        mEventTimers.put(eventName, SystemClock.elapsedRealtime());
    }

    public void user_set(JSONObject properties) {
        recordUser("user_set", properties);
    }

    public void user_setOnce(JSONObject properties) {
        recordUser("user_setOnce", properties);
    }

    public void user_add(JSONObject properties) {
        recordUser("user_add", properties);
    }

    public void user_unset(String... keys) {
        JSONObject properties = new JSONObject();
        try {
            for (String key : keys) {
                properties.put(key, 0);
            }
        } catch (JSONException e) {
            Log.w(TAG, "user_unset", e);
        }
        recordUser("user_unset", properties);
    }

    public void user_delete() {
        recordUser("user_del", new JSONObject());
    }

    public void track(String eventName, JSONObject properties) {
        track(eventName, properties, new Date(), TimeZone.getDefault());
    }

    /**
     * An event's properties are the super properties, then its own; a timed event adds
     * "#duration" in seconds.
     */
    public void track(String eventName, JSONObject properties, Date time, TimeZone timeZone) {
        JSONObject all = new JSONObject();
        merge(mSuperProperties, all);
        merge(properties, all);
        Long start = mEventTimers.remove(eventName);
        try {
            if (start != null) {
                all.put("#duration", (SystemClock.elapsedRealtime() - start) / 1000.0);
            }
        } catch (JSONException e) {
            Log.w(TAG, "track", e);
        }
        record("track", eventName, all, time, timeZone);
    }

    private static void merge(JSONObject from, JSONObject into) {
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                into.put(key, from.get(key));
            }
        } catch (JSONException e) {
            Log.w(TAG, "merge", e);
        }
    }

    /**
     * A user record: no event name, and the time is now.
     */
    private void recordUser(String type, JSONObject properties) {
        record(type, null, properties, new Date(), TimeZone.getDefault());
    }

    private void record(String type, String eventName, JSONObject properties, Date time, TimeZone timeZone) {
        if (!mTracking) {
            Log.d(TAG, "tracking is off, " + type + " " + eventName + " dropped");
            return;
        }
        if (time == null) {
            Log.w(TAG, type + " " + eventName + " dropped: no time");
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
        format.setTimeZone(timeZone);
        try {
            JSONObject data = new JSONObject();
            data.put("#type", type);
            data.put("#event_name", eventName);
            data.put("#time", format.format(time));
            data.put("#zone_offset", timeZone.getOffset(time.getTime()) / 3600000.0);
            data.put("#distinct_id", mDistinctId);
            data.put("#account_id", mAccountId);
            data.put("properties", properties);
            Log.i(TAG, "record to " + mServerUrl + ": " + data);
        } catch (JSONException e) {
            Log.w(TAG, "record", e);
        }
    }
}
