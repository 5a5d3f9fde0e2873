/*
 * Loads and shows TopOn rewarded video ads, keeping one ATRewardVideoAd per placement, and reports
 * every ad event to ToolUtil.callLuaCallBack as a JSON string. All state is static, so init must
 * run first to store the Activity and create the placement map. delayInit then starts the SDK on
 * the UI thread. preloadAd and playAd take the same JSON request string and look up its placement.
 * They either show a ready ad or hand the request to createRewardVideoAd, which builds a fresh ad,
 * attaches its listener and loads it on the UI thread.
 */
package com.privirix.sdk.topon;

import android.app.Activity;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.privirix.sdk.Toolkit.ToolUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ToponDelegate
{
    private static final String TAG = "ToponDelegate";
    /**
     * Set by init and used as the context for SDK init and ad creation, and for every UI-thread
     * hop.
     */
    private static Activity sActivity;
    /**
     * Maps a placementId to the latest ad created for it. createRewardVideoAd overwrites any
     * earlier entry, so lookups always see the newest ad for a placement.
     */
    private static HashMap<String, ATRewardVideoAd> sRewardVideoAds;

    /**
     * Must run before any static method here, since they all read sActivity or sRewardVideoAds.
     * Calling it again drops every cached ad by replacing the map.
     */
    public void init(Activity activity, Boolean isDebug)
    {
        sActivity = activity;
        sRewardVideoAds = new HashMap<>();
    }

    /**
     * Reads the app id and key from manifest metadata through ToolUtil.FindManifestData. It then
     * starts the SDK on the UI thread with the Activity stored by init, so init must come first.
     */
    public static void delayInit()
    {
        ToolUtil.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                String appId = ToolUtil.FindManifestData("ToponAppID");
                String appKey = ToolUtil.FindManifestData("ToponAppKey");
                ATSDK.init(sActivity, appId, appKey);
                // Network debug logging is turned off whatever debug flag was passed to init.
                ATSDK.setNetworkLogDebug(false);
                Log.d(TAG,"Topon sdk init with appId:"+appId + ",appKey:"+appKey);
            }
        });
    }

    /**
     * Only placementId is read here; malformed JSON or a missing key throws JSONException, which
     * is logged, and nothing loads. A ready ad is left alone, while a missing or not-yet-ready one
     * is replaced by a new load tagged isPreload true.
     */
    public static void preloadAd(final String rewardContent)
    {
        Log.d(TAG, "preloadAd:" + rewardContent);

        try {
            JSONObject map = new JSONObject(rewardContent);
            String placementId = map.getString("placementId");

            ATRewardVideoAd rewardVideoAd = sRewardVideoAds.get(placementId);

            if (rewardVideoAd == null || !rewardVideoAd.isAdReady())
            {
                // The whole request string is passed on so createRewardVideoAd can also read
                // userId and adType from it.
                createRewardVideoAd(rewardContent, true);
            }
        } catch (JSONException e) {
            Log.w(TAG, "JSONException:");
            e.printStackTrace();
        }
    }

    /**
     * Takes a bare placementId, not a JSON request; an unknown placement reports false.
     */
    public static boolean isAdReady(final String placementId)
    {
        ATRewardVideoAd rewardVideoAd = sRewardVideoAds.get(placementId);
        return rewardVideoAd != null && rewardVideoAd.isAdReady();
    }

    /**
     * Shows the cached ad if it is ready. Otherwise it starts a new load with isPreload false, so
     * the onRewardedVideoAdLoaded event for that load carries isPreload false and the receiver can
     * tell it apart from a preload. The ad is not shown automatically when that load finishes.
     */
    public static void playAd(final String rewardContent)
    {
        Log.d(TAG, "playAd:" + rewardContent);

        try {
            JSONObject map = new JSONObject(rewardContent);
            String placementId = map.getString("placementId");

            final ATRewardVideoAd rewardVideoAd = sRewardVideoAds.get(placementId);
            if (rewardVideoAd != null && rewardVideoAd.isAdReady())
            {
                // show() runs on the Activity's UI thread through runOnUiThread, whatever thread
                // playAd was called on.
                sActivity.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        rewardVideoAd.show();
                    }
                });
            }
            else
            {
                createRewardVideoAd(rewardContent, false);
            }
        } catch (JSONException e) {
            Log.w(TAG, "JSONException:");
            e.printStackTrace();
        }
    }

    /**
     * {
     *     "userId":  "<userId>",
     *     "placementId": "<placementId>",
     *     "adType": "REWARDED"
     * }
     * 创建并加载topon激励视频广告
     */
    private static void createRewardVideoAd(final String rewardContent, final Boolean isPreload)
    {

        // All three keys are read with getString, so a request missing userId, placementId or
        // adType throws here. The exception is printed, and no ad is created or cached.
        try {
            JSONObject map = new JSONObject(rewardContent);
            String userId = map.getString("userId");
            final String placementId = map.getString("placementId");
            final String adType = map.getString("adType");
            Log.i(TAG, "createRewardVideoAd:"+placementId);

            // A new ad object is made on every call, even when one already exists for this
            // placement; the put below replaces the old map entry.
            final ATRewardVideoAd rewardVideoAd = new ATRewardVideoAd(sActivity, placementId);
            sRewardVideoAds.put(placementId, rewardVideoAd);

            // Attaches the user id and the full request string to the ad as its user data.
            rewardVideoAd.setUserData(userId, rewardContent);
            // The listener closes over adType, placementId and isPreload from this call, so each
            // event is tagged with the request that created the ad. For example, preloadAd with
            // userId u1, placementId p1 and adType REWARDED leads, once the load finishes, to
            // onRewardedVideoAdLoaded with adType REWARDED, placementId p1 and isPreload true.
            rewardVideoAd.setAdListener(new ATRewardVideoListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    Log.i(TAG, "onRewardedVideoAdLoaded" );
                    try {
                        JSONObject map = new JSONObject();
                        map.put("adType", adType);
                        map.put("placementId", placementId);
                        map.put("isPreload", isPreload);

                        ToolUtil.callLuaCallBack("onRewardedVideoAdLoaded", map.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRewardedVideoAdFailed(AdError adError) {
                    // Load failures add the error text from adError.printStackTrace() under
                    // "error". The play events below carry networkType from ATAdInfo instead of
                    // isPreload.
                    Log.i(TAG, "onRewardedVideoAdFailed:" + adError.printStackTrace());
                    try {
                        JSONObject map = new JSONObject();
                        map.put("adType", adType);
                        map.put("placementId", placementId);
                        map.put("isPreload", isPreload);
                        map.put("error", adError.printStackTrace());

                        ToolUtil.callLuaCallBack("onRewardedVideoAdFailed", map.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                    // Play-start and click events also send the ad source id as "adSource"; the
                    // end, close and reward events send only networkType.
                    Log.i(TAG, "onRewardedVideoAdPlayStart:"+ atAdInfo.printInfo());
                    try {
                        JSONObject map = new JSONObject();
                        map.put("adType", adType);
                        map.put("placementId", placementId);
                        map.put("networkType", atAdInfo.getNetworkType());
                        map.put("adSource", atAdInfo.getAdsourceId());

                        ToolUtil.callLuaCallBack("onRewardedVideoAdPlayStart", map.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
                    Log.i(TAG, "onRewardedVideoAdPlayEnd:" + atAdInfo.printInfo());
                    try {
                        JSONObject map = new JSONObject();
                        map.put("adType", adType);
                        map.put("placementId", placementId);
                        map.put("networkType", atAdInfo.getNetworkType());

                        ToolUtil.callLuaCallBack("onRewardedVideoAdPlayEnd", map.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                    Log.i(TAG, "onRewardedVideoAdPlayFailed error:" + adError.printStackTrace());
                    try {
                        JSONObject map = new JSONObject();
                        map.put("adType", adType);
                        map.put("placementId", placementId);
                        map.put("networkType", atAdInfo.getNetworkType());
                        map.put("error", adError.printStackTrace());

                        ToolUtil.callLuaCallBack("onRewardedVideoAdPlayFailed", map.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                    Log.i(TAG, "onRewardedVideoAdClosed: " + atAdInfo.printInfo());
                    try {
                        JSONObject map = new JSONObject();
                        map.put("adType", adType);
                        map.put("placementId", placementId);
                        map.put("networkType", atAdInfo.getNetworkType());

                        ToolUtil.callLuaCallBack("onRewardedVideoAdClosed", map.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
                    Log.i(TAG, "onRewardedVideoAdPlayClicked: " + atAdInfo.printInfo());
                    try {
                        JSONObject map = new JSONObject();
                        map.put("adType", adType);
                        map.put("placementId", placementId);
                        map.put("networkType", atAdInfo.getNetworkType());
                        map.put("adSource", atAdInfo.getAdsourceId());

                        ToolUtil.callLuaCallBack("onRewardedVideoAdPlayClicked", map.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onReward(ATAdInfo atAdInfo) {
                    Log.i(TAG, "onReward:" + atAdInfo.printInfo());
                    try {
                        JSONObject map = new JSONObject();
                        map.put("adType", adType);
                        map.put("placementId", placementId);
                        map.put("networkType", atAdInfo.getNetworkType());

                        ToolUtil.callLuaCallBack("onReward", map.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // load() starts only after the listener is attached, so no load event can arrive
            // unheard, and it runs on the UI thread like show().
            sActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    rewardVideoAd.load();
                }
            });
        } catch (JSONException e) {
            // JSON errors here are only printed; preloadAd and playAd get no signal that nothing
            // was loaded.
            e.printStackTrace();
        }
    }
}
