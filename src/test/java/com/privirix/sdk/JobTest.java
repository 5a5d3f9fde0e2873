/*
 * Base for the SDK tests. Before each test it clears the static state the delegates and SDKs keep,
 * installs WechatAppStandIn and builds AppActivity through create, start and resume. It then
 * offers helpers to call in as Lua does and to read back logs.
 */
package com.privirix.sdk;

import android.os.Looper;

import com.anythink.core.api.ATSDK;
import com.privirix.sdk.jodo.JoDoDelegate;
import com.privirix.sdk.thinkingdata.ThinkingDataDelegate;
import com.privirix.sdk.wechat.WechatDelegate;
import com.weibo.WeiboDelegate;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the game as the program does, with the WeChat app stand-in installed. Lua's calls go
 * through LuaHost.run, from the engine's GL thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startGame() throws Exception {
        // The delegates and SDKs keep their state in static fields, which outlive a test.
        ReflectionHelpers.setStaticField(JoDoDelegate.class, "instance", null);
        ReflectionHelpers.setStaticField(ThinkingDataDelegate.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WechatDelegate.class, "sInstance", null);
        ReflectionHelpers.setStaticField(WeiboDelegate.class, "sApi", null);
        // Cleared so ATSDK counts as not inited when AppActivity starts again.
        ReflectionHelpers.setStaticField(ATSDK.class, "sInited", false);
        // Installed before the activity is built, so the WeChat delegate's init already sees it.
        WechatAppStandIn.install(WechatAppStandIn.FILE_PROVIDER_API);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Makes Lua's calls, as LuaHost does.
     */
    static void callFromLua(Runnable calls) throws Exception {
        LuaHost.run(() -> {
            calls.run();
            return null;
        });
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the message text, in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * What reached Lua: "function argument" a call.
     */
    static List<String> lua() {
        return logs("Lua");
    }

    static void idle() {
        // Runs everything posted to the main looper so far, letting posted work or its exceptions
        // surface.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
