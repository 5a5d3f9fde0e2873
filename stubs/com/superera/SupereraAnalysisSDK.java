// Stand-in for the JoDo analytics SDK: where the real SDK would upload events, this logs each one
// with its parameters.
package com.superera;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class SupereraAnalysisSDK {
    private static final String TAG = "SupereraAnalysisSDK";

    public static void initSDK(Context context, String adTag, String cpid, String gameId) {
        Log.i(TAG, "initSDK: adTag=" + adTag + ", cpid=" + cpid + ", gameId=" + gameId);
    }

    public static void logCustomEvent(String eventName, Map<String, String> params) {
        Log.i(TAG, "event " + eventName + " " + new TreeMap<>(params));
    }

    public static void onResume() {
        Log.i(TAG, "onResume");
    }

    public static void onPause() {
        Log.i(TAG, "onPause");
    }
}
