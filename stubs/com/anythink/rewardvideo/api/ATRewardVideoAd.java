// Stand-in for the TopOn ad SDK's rewarded video ad. A load before ATSDK.init fails; after it the
// ad fills at once. Showing a ready ad plays it through (start, end, reward, closed) and uses it up;
// showing an unready one fails.
package com.anythink.rewardvideo.api;

import android.content.Context;
import android.util.Log;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {
    private static final String TAG = "ATRewardVideoAd";
    private final String mPlacementId;
    private ATRewardVideoListener mListener;
    private boolean mReady;

    public ATRewardVideoAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setUserData(String userId, String customData) {
        Log.i(TAG, mPlacementId + " user " + userId + ", custom data " + customData);
    }

    public void setAdListener(ATRewardVideoListener listener) {
        mListener = listener;
    }

    public boolean isAdReady() {
        return mReady;
    }

    public void load() {
        if (!ATSDK.isInited()) {
            mListener.onRewardedVideoAdFailed(new AdError("2001", "the SDK is not initialised"));
            return;
        }
        mReady = true;
        // The listener is called synchronously inside load in this stub, while the real SDK
        // reports a fill later, after a network request.
        mListener.onRewardedVideoAdLoaded();
    }

    public void show() {
        ATAdInfo info = new ATAdInfo(mPlacementId);
        if (!mReady) {
            mListener.onRewardedVideoAdPlayFailed(new AdError("4001", "no ad is ready"), info);
            return;
        }
        mReady = false;
        mListener.onRewardedVideoAdPlayStart(info);
        mListener.onRewardedVideoAdPlayEnd(info);
        mListener.onReward(info);
        mListener.onRewardedVideoAdClosed(info);
    }
}
