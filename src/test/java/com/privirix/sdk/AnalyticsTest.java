/*
 * Drives the JoDo and ThinkingData delegates as Lua does and checks what their SDKs log and what
 * comes back to Lua. JoDo's log lines are compared as text under one tag. ThinkingData records are
 * parsed back to JSON from its log, so the tests can inspect event names, ids and properties.
 */
package com.privirix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privirix.sdk.jodo.JoDoDelegate;
import com.privirix.sdk.thinkingdata.ThinkingDataDelegate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

public class AnalyticsTest extends JobTest {
    /**
     * The six keys logAdEvent needs; the entrance key is capitalized and matched exactly.
     */
    private static final String AD_EVENT = "{\"uid\":\"u1\",\"adSource\":\"s\",\"adType\":\"t\","
            + "\"adPlacementId\":\"p\",\"adUnitId\":\"n\",\"AdEntrance\":\"e\"}";

    @Test
    public void joDoInitsOnceAndBadJsonLeavesItRetryable() throws Exception {
        // Without a deviceId, init neither logs nor calls Lua, and a later delayInit can still
        // succeed.
        callFromLua(() -> JoDoDelegate.delayInit("{\"adTag\":\"tag\"}"));
        assertEquals(Collections.emptyList(), lua());
        callFromLua(() -> {
            JoDoDelegate.delayInit("{\"adTag\":\"tag\",\"deviceId\":\"d1\"}");
            // A second init after success is ignored: the log shows d1 and Lua gets only one
            // callback.
            JoDoDelegate.delayInit("{\"adTag\":\"tag\",\"deviceId\":\"d2\"}");
        });
        // The empty androidid and imei values are expected; only the deviceId from the JSON shows
        // up.
        assertEquals(Arrays.asList("initSDK: adTag=tag, cpid=10001, gameId=20002",
                "event app_init {androidid=, deviceId=d1, imei=}"), logs("SupereraAnalysisSDK"));
        assertEquals(Arrays.asList("onJoDoInitOk "), lua());
    }

    @Test
    public void adEventNeedsAllSixKeysAndPuidIsStable() throws Exception {
        callFromLua(() -> {
            JoDoDelegate.logAdEvent("ad_show", AD_EVENT);
            // The lowercase entrance key makes ad_click drop without a log, so only ad_show is
            // logged.
            JoDoDelegate.logAdEvent("ad_click", AD_EVENT.replace("AdEntrance", "adEntrance"));
        });
        assertEquals(Arrays.asList("event ad_show {AdEntrance=e, adPlacementId=p, adSource=s, adType=t, adUnitId=n, uid=u1}"),
                logs("SupereraAnalysisSDK"));
        // getPuid gives the same value on repeated calls.
        assertEquals(LuaHost.run(JoDoDelegate::getPuid), LuaHost.run(JoDoDelegate::getPuid));
    }

    @Test
    public void lifecycleReachesJoDoOnlyAfterInit() throws Exception {
        // Pause and resume before init leave nothing in the JoDo log.
        controller.pause().resume();
        assertEquals(Collections.emptyList(), logs("SupereraAnalysisSDK"));
        callFromLua(() -> JoDoDelegate.delayInit("{\"adTag\":\"tag\",\"deviceId\":\"d1\"}"));
        controller.pause();
        assertTrue(logs("SupereraAnalysisSDK").contains("onPause"));
    }

    /**
     * Parses each log line that starts with record, from its first brace on.
     */
    private static List<JSONObject> records() throws Exception {
        List<JSONObject> records = new ArrayList<>();
        for (String message : logs("ThinkingAnalyticsSDK")) {
            if (message.startsWith("record")) {
                records.add(new JSONObject(message.substring(message.indexOf('{'))));
            }
        }
        return records;
    }

    @Test
    public void thinkingDataFallsBackToTheManifestUrlAndAlwaysAnswers() throws Exception {
        callFromLua(() -> {
            ThinkingDataDelegate.delayInit("{\"appId\":\"ta-16\"}");
            // Unparseable JSON still answers Lua, so onTAInit arrives twice.
            ThinkingDataDelegate.delayInit("not json");
        });
        // The appId JSON carries no server url, so the one in the log comes from the manifest.
        assertTrue(logs("ThinkingAnalyticsSDK").contains("instance for app ta-16, server http://127.0.0.1:8991"));
        assertEquals(Arrays.asList("onTAInit ", "onTAInit "), lua());
    }

    @Test
    public void recordsCarryIdsSuperPropertiesAndDurations() throws Exception {
        callFromLua(() -> ThinkingDataDelegate.delayInit("{\"appId\":\"ta-17\"}"));
        callFromLua(() -> {
            ThinkingDataDelegate.identify("player-1");
            ThinkingDataDelegate.login("account-1");
            ThinkingDataDelegate.setSuperProperties("{\"server\":\"s1\"}");
            ThinkingDataDelegate.timeEvent("level");
            ThinkingDataDelegate.track("level", "{\"n\":1}");
            ThinkingDataDelegate.unsetSuperProperty("server");
            ThinkingDataDelegate.logout();
            ThinkingDataDelegate.track("after", "{}");
            ThinkingDataDelegate.userSet("{\"name\":\"hero\"}");
            ThinkingDataDelegate.enableTracking(false);
            ThinkingDataDelegate.track("dropped", "{}");
        });
        assertEquals("player-1", LuaHost.run(ThinkingDataDelegate::getDistinctId));
        List<JSONObject> records = records();
        // Three records: level, after and the user_set. identify, login and the super properties
        // change later records instead of making their own, and dropped is lost once tracking is
        // off.
        assertEquals(3, records.size());
        JSONObject track = records.get(0);
        assertEquals("level", track.getString("#event_name"));
        assertEquals("player-1", track.getString("#distinct_id"));
        assertEquals("account-1", track.getString("#account_id"));
        assertEquals("s1", track.getJSONObject("properties").getString("server"));
        // Present because timeEvent started timing level before it was tracked.
        assertTrue(track.getJSONObject("properties").has("#duration"));
        JSONObject after = records.get(1);
        assertFalse(after.has("#account_id"));
        // logout removed the account id and unsetSuperProperty removed server, so after carries
        // empty properties.
        assertEquals("{}", after.getJSONObject("properties").toString());
        JSONObject userSet = records.get(2);
        assertEquals("user_set", userSet.getString("#type"));
        assertEquals("{\"name\":\"hero\"}", userSet.getJSONObject("properties").toString());
    }

    @Test
    public void trackWithTimeRecordsTheGivenInstantInTheGivenZone() throws Exception {
        TimeZone device = TimeZone.getDefault();
        // A fixed default zone makes the expected times independent of the host; the finally
        // restores it.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            callFromLua(() -> ThinkingDataDelegate.delayInit("{\"appId\":\"ta-20\"}"));
            callFromLua(() -> {
                // The time is read in the default zone and written in Asia/Shanghai, eight hours
                // ahead, so 03:04:05 with 678 ms becomes 11:04:05.678. The five digits after the
                // minutes are seconds, then milliseconds.
                ThinkingDataDelegate.trackWithTime("start", "{}", "2024-01-02 03:04:05678", "Asia/Shanghai");
                // Without milliseconds the fraction is written as .000.
                ThinkingDataDelegate.trackWithTime("seconds", "{}", "2024-01-02 03:04:05", "Asia/Shanghai");
                // An unparseable time and an empty zone still produce a record.
                ThinkingDataDelegate.trackWithTime("bad", "{}", "yesterday", "");
            });
        } finally {
            TimeZone.setDefault(device);
        }
        assertEquals(3, records().size());
        assertEquals("2024-01-02 11:04:05.678", records().get(0).getString("#time"));
        assertEquals("2024-01-02 11:04:05.000", records().get(1).getString("#time"));
        assertEquals("bad", records().get(2).getString("#event_name"));
    }
}
