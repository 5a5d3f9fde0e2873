/*
 * Starts the game's single activity. onCreate publishes the activity through ToolUtil, reads the
 * debuggable flag once and inits each SDK delegate in a fixed order. The lifecycle overrides then
 * pass start, resume, pause, stop, destroy and permission results on to the delegates that track
 * them. Beyond init, JoDo hears only resume and pause and QC only permission results, while WeChat
 * and Weibo hear every stage.
 */
package com.privirix.sdk;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.bugly.BuglyDelegate;
import com.privirix.sdk.jodo.JoDoDelegate;
import com.privirix.sdk.qc.QCDelegate;
import com.privirix.sdk.thinkingdata.ThinkingDataDelegate;
import com.privirix.sdk.topon.ToponDelegate;
import com.privirix.sdk.wechat.WechatDelegate;
import com.weibo.WeiboDelegate;

/**
 * The game's activity: it inits every SDK delegate and hands the lifecycle on to them. Lua then
 * calls the delegates' static methods, delayInit first.
 */
public class AppActivity extends Activity {
    /**
     * Weibo is the one delegate this activity holds itself rather than reaching through a static
     * getInstance, so its lifecycle calls depend on this field.
     */
    private final WeiboDelegate mWeiboDelegate = new WeiboDelegate();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first because the delegates reach the activity through ToolUtil.currentActivity
        // during init.
        ToolUtil.currentActivity = this;
        // True only when the manifest marks the app debuggable; every delegate receives the same
        // value.
        boolean debuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        QCDelegate.getInstance().init(this, debuggable);
        new BuglyDelegate().init(this, debuggable);
        JoDoDelegate.getInstance().init(this, debuggable);
        new ThinkingDataDelegate().init(this, debuggable);
        new ToponDelegate().init(this, debuggable);
        WechatDelegate.getInstance().init(this, debuggable);
        mWeiboDelegate.init(this, debuggable);
    }

    @Override
    protected void onStart() {
        super.onStart();
        WechatDelegate.getInstance().onStart();
        mWeiboDelegate.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        JoDoDelegate.getInstance().onResume();
        WechatDelegate.getInstance().onResume();
        mWeiboDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JoDoDelegate.getInstance().onPause();
        WechatDelegate.getInstance().onPause();
        mWeiboDelegate.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        WechatDelegate.getInstance().onStop();
        mWeiboDelegate.onStop();
    }

    @Override
    protected void onDestroy() {
        // Delegates are torn down before super.onDestroy, the reverse of the other callbacks,
        // which call super first.
        WechatDelegate.getInstance().onDestroy();
        mWeiboDelegate.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        QCDelegate.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        WechatDelegate.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
