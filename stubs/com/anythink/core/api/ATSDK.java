// Stand-in for the TopOn ad SDK, an ad network that is not rebuilt here: it only has to be
// initialised before an ad can load.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

public class ATSDK {
    private static boolean sInited;

    public static void init(Context context, String appId, String appKey) {
        Log.i("ATSDK", "init: appId=" + appId + ", appKey=" + appKey);
        sInited = true;
    }

    public static boolean isInited() {
        return sInited;
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.i("ATSDK", "network log debug " + debug);
    }
}
