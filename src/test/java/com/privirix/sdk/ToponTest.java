/*
 * Drives ToponDelegate through Lua-style calls against the ATRewardVideoAd class in this build,
 * whose load fails before ATSDK init and fills at once after it. It then checks the callbacks
 * recorded for Lua, which build up over a test. One test covers preloading before and after
 * delayInit; the other covers playAd loading on the first call and showing on the next.
 */
package com.privirix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privirix.sdk.topon.ToponDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

public class ToponTest extends JobTest {
    private static final String AD = "{\"userId\":\"u1\",\"placementId\":\"b1\",\"adType\":\"REWARDED\"}";

    /**
     * Keeps each recorded call's function name, the text before its first space.
     */
    private static List<String> luaFunctions() {
        List<String> functions = new ArrayList<>();
        for (String call : lua()) {
            functions.add(call.substring(0, call.indexOf(' ')));
        }
        return functions;
    }

    @Test
    public void preloadFailsBeforeInitAndFillsAfter() throws Exception {
        callFromLua(() -> ToponDelegate.preloadAd(AD));
        // The JSON payload follows the function name and one space, so skipping that prefix leaves
        // it.
        JSONObject failed = new JSONObject(lua().get(0).substring("onRewardedVideoAdFailed ".length()));
        assertTrue(failed.getBoolean("isPreload"));
        assertTrue(failed.getString("error").contains("not initialised"));

        callFromLua(() -> ToponDelegate.delayInit());
        callFromLua(() -> {
            ToponDelegate.preloadAd(AD);
            // This request has no userId: it adds no Lua call and leaves b2 not ready, so the list
            // holds only the earlier failure plus b1's load.
            ToponDelegate.preloadAd("{\"placementId\":\"b2\",\"adType\":\"REWARDED\"}");
        });
        // Compared as exact text, so key order matters; userId is not echoed back.
        assertEquals("onRewardedVideoAdLoaded {\"adType\":\"REWARDED\",\"placementId\":\"b1\",\"isPreload\":true}", lua().get(1));
        assertEquals(2, lua().size());
        assertEquals(true, LuaHost.run(() -> ToponDelegate.isAdReady("b1")));
        assertEquals(false, LuaHost.run(() -> ToponDelegate.isAdReady("b2")));
    }

    @Test
    public void playShowsAReadyAdOnceOrLoadsOne() throws Exception {
        callFromLua(() -> ToponDelegate.delayInit());
        callFromLua(() -> ToponDelegate.playAd(AD));
        assertEquals("onRewardedVideoAdLoaded {\"adType\":\"REWARDED\",\"placementId\":\"b1\",\"isPreload\":false}", lua().get(0));
        assertEquals(1, lua().size());
        // b1 is ready now, so this play shows it without a new load; the five names are the first
        // load plus the four play callbacks.
        callFromLua(() -> ToponDelegate.playAd(AD));
        assertEquals(Arrays.asList("onRewardedVideoAdLoaded", "onRewardedVideoAdPlayStart", "onRewardedVideoAdPlayEnd",
                "onReward", "onRewardedVideoAdClosed"), luaFunctions());
        assertFalse(ToponDelegate.isAdReady("b1"));
    }
}
