// Stand-in for the TopOn ad SDK's ad information: the stand-in's own network and ad source.
package com.anythink.core.api;

public class ATAdInfo {
    private final String mPlacementId;

    public ATAdInfo(String placementId) {
        mPlacementId = placementId;
    }

    public int getNetworkType() {
        return 0;
    }

    public String getAdsourceId() {
        return "standin-" + mPlacementId;
    }

    public String printInfo() {
        return "placement " + mPlacementId + ", network " + getNetworkType() + ", ad source " + getAdsourceId();
    }
}
