/*
 * Replays a file of Lua-style static calls against the started game. call finds a public static
 * method by name and argument count and converts the string arguments. The static run executes it
 * on a separate GLThread while pumping the main looper and waits for threads it spawned. It also
 * routes intents meant for WeChat to WechatAppStandIn and launches the other activities that were
 * started. The tests use the static run as their Lua entry point.
 */
package com.privirix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import com.privirix.sdk.Toolkit.ToolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The example host: it starts the game's activity as the game does and installs the WeChat app
 * stand-in, then runs each line of the calls file as Lua does through the engine's bridge:
 * class TAB staticMethod TAB argument ... ($WRITABLE in an argument is the engine's writable
 * path). The log, with what reached Lua under the tag "Lua", goes to standard output. Run it with:
 * mvn -q test -Dtest=LuaHost -Dcalls=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class LuaHost {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        WechatAppStandIn.install(WechatAppStandIn.FILE_PROVIDER_API);
        Robolectric.setupActivity(AppActivity.class);
        // The calls property must name a readable file; each remaining line is echoed after > and
        // its result or exception after <.
        for (final String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                // The -1 limit keeps trailing empty fields, so a line ending in a tab passes an
                // empty last argument.
                System.out.println("< " + run(() -> call(line.split("\t", -1))));
            } catch (Throwable e) {
                // Shows the invoked method's own exception, not the reflection wrapper.
                System.out.println("< threw " + (e instanceof InvocationTargetException ? e.getCause() : e));
            }
        }
    }

    /**
     * Calls class.method(arguments...), each argument converted to the method's parameter type.
     */
    static Object call(String[] parts) throws Exception {
        // The first public method with a matching name and argument count wins; getMethods has no
        // fixed order, so overloads of equal length are not told apart.
        for (Method method : Class.forName(parts[0]).getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (method.getName().equals(parts[1]) && types.length == parts.length - 2) {
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String arg = parts[i + 2].replace("$WRITABLE", ToolUtil.getWritablePath());
                    // int and boolean parameters are parsed, and Boolean.valueOf treats anything
                    // but true, in any case, as false; every other parameter gets the text.
                    args[i] = types[i] == int.class || types[i] == Integer.class ? Integer.valueOf(arg)
                            : types[i] == boolean.class || types[i] == Boolean.class ? Boolean.valueOf(arg)
                            : arg;
                }
                return method.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(parts[0] + "." + parts[1] + " with " + (parts.length - 2) + " arguments");
    }

    /**
     * Makes call as Lua does, from the engine's GL thread, while the main thread runs what is
     * posted to it; then waits for the threads the call started, hands what was sent to the WeChat
     * app to its stand-in and launches the activities the code started. Prints the latest toast
     * shown and returns what call returned.
     */
    public static Object run(Callable<?> call) throws Exception {
        // Threads alive now are ignored later, so only threads the call starts can keep the wait
        // going.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        int toasts = ShadowToast.shownToastCount();
        // Slot 0 holds the return value, slot 1 anything thrown on the GL thread.
        Object[] result = new Object[2];
        Thread glThread = new Thread(() -> {
            try {
                result[0] = call.call();
            } catch (Throwable e) {
                result[1] = e;
            }
        }, "GLThread");
        try {
            glThread.start();
            // Waits at most 20 s; past that it goes on without error even if work is still
            // running.
            long deadline = System.currentTimeMillis() + 20000;
            do {
                // The main looper is pumped while waiting, so a call that blocks on main-thread
                // work can finish.
                shadowOf(Looper.getMainLooper()).idle();
                glThread.join(10);
            } while ((glThread.isAlive() || busy(before)) && System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent;
            // Drains every activity the call started, including ones started during a launch.
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                launch(intent);
            }
        } finally {
            // The toast is printed even when the call failed.
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        if (result[1] != null) {
            // Errors are wrapped because this method only throws Exception.
            throw result[1] instanceof Exception ? (Exception) result[1] : new InvocationTargetException((Throwable) result[1]);
        }
        return result[0];
    }

    /**
     * Whether a thread started since before is still working; a pool's worker waiting for a task
     * is not.
     */
    private static boolean busy(Set<Thread> before) {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (before.contains(thread) || !thread.isAlive()) {
                continue;
            }
            boolean idleWorker = false;
            for (StackTraceElement frame : thread.getStackTrace()) {
                // A pool worker parked in getTask is waiting for work and does not count as busy.
                idleWorker |= frame.getMethodName().equals("getTask");
            }
            if (!idleWorker) {
                return true;
            }
        }
        return false;
    }

    private static void launch(Intent intent) throws Exception {
        // Intents addressed to the WeChat package go to WechatAppStandIn instead of being
        // resolved.
        if (intent.getComponent() != null && WechatAppStandIn.PACKAGE.equals(intent.getComponent().getPackageName())) {
            WechatAppStandIn.receive(intent);
            return;
        }
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("no activity for " + intent);
            return;
        }
        // Builds and starts the resolved activity with the intent, then runs what it posted.
        Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
