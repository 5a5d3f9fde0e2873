/*
 * Receives the result of a Weibo share. onCreate and onNewIntent pass the incoming intent to the
 * share API held by WeiboDelegate, which then calls onResponse. onResponse maps the error code to
 * a string resource found by name, shows it as a toast and finishes. On success it also reports
 * the share type last recorded by WeiboDelegate to the script side.
 */
package com.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.privirix.sdk.Toolkit.ToolUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.constant.WBConstants;

public class WBShareActivity extends Activity implements IWeiboHandler.Response {
    private final String TAG = "WBShareActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The share API exists only after WeiboDelegate.delayInit has run; without it there is
        // nothing to handle, so the activity closes at once.
        if (WeiboDelegate.getShareAPI() == null) {
            finish();
            return;
        }

        WeiboDelegate.getShareAPI().handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        WeiboDelegate.getShareAPI().handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp == null) {
            Log.w(TAG, "baseResp is null");
            // String resources are looked up by name at run time, so the app package must define
            // errcode_deny and the other names used below.
            Toast.makeText(this, getResources().getIdentifier("errcode_deny", "string", getPackageName()), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Log.d(TAG, "errCode = " + baseResp.errCode);
        int toastResId = 0;
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Log.d(TAG, "Weibo share success");
                toastResId = getResources().getIdentifier("errcode_success", "string", getPackageName());
                // Only success triggers the script callback; cancel, failure and unknown codes
                // just show a toast.
                ToolUtil.callLuaCallBack("onWeiboShareSucc",Integer.toString(WeiboDelegate.getShareType()));
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Log.d(TAG, "Weibo share cancel");
                toastResId = getResources().getIdentifier("errcode_cancel", "string", getPackageName());
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Log.d(TAG, "Weibo share failed");
                toastResId = getResources().getIdentifier("errcode_fail", "string", getPackageName());
                break;
            default:
                Log.d(TAG, "Weibo share unknown error");
                toastResId = getResources().getIdentifier("errcode_unknown", "string", getPackageName());
                break;
        }

        Toast.makeText(this, toastResId, Toast.LENGTH_LONG).show();

        finish();
    }
}
