// Stand-in for the old v3 Weibo share API, and for the Weibo app that answers it: sendRequest logs
// the message and answers the caller's activity that handles ACTION_SHARE_RESPONSE, ERR_OK for a
// message with text, image or web page and ERR_FAIL otherwise.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.constant.WBConstants;

public class WeiboShareSDK {
    private static final String TAG = "WeiboShareSDK";
    public static final String ACTION_SHARE_RESPONSE = "com.sina.weibo.sdk.action.SHARE_RESPONSE";
    private static final String EXTRA_ERRCODE = "weibo_errcode";
    private static final String EXTRA_ERRMSG = "weibo_errmsg";
    private static final String EXTRA_TRANSACTION = "weibo_transaction";

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new ShareAPI(context.getApplicationContext(), appKey);
    }

    private static String describe(Bitmap bitmap) {
        return bitmap == null ? "none" : bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    private static class ShareAPI implements IWeiboShareAPI {
        private final Context mContext;
        private final String mAppKey;

        ShareAPI(Context context, String appKey) {
            mContext = context;
            mAppKey = appKey;
        }

        @Override
        public boolean registerApp() {
            Log.i(TAG, "registerApp: " + mAppKey);
            return mAppKey != null && !mAppKey.isEmpty();
        }

        @Override
        public boolean isWeiboAppInstalled() {
            try {
                mContext.getPackageManager().getPackageInfo("com.sina.weibo", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /**
         * Unlike the real SDK, this sendRequest never hands the message to the Weibo app. It logs
         * the message and starts the caller's own activity with an answer it makes up itself:
         * ERR_OK when text, image or web page is set, ERR_FAIL otherwise. It always returns true.
         */
        @Override
        public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
            WeiboMultiMessage message = request.multiMessage;
            StringBuilder text = new StringBuilder("share " + request.transaction + ":");
            if (message.textObject != null) {
                text.append(" text=").append(message.textObject.text);
            }
            if (message.imageObject != null) {
                text.append(" image=").append(describe(message.imageObject.bitmap));
            }
            if (message.mediaObject != null) {
                text.append(" webpage=").append(message.mediaObject.title).append('|')
                        .append(message.mediaObject.description).append('|')
                        .append(message.mediaObject.actionUrl).append(" thumb=")
                        .append(describe(message.mediaObject.thumb));
            }
            Log.i(TAG, text.toString());

            boolean hasContent = message.textObject != null || message.imageObject != null
                    || message.mediaObject != null;
            Intent answer = new Intent(ACTION_SHARE_RESPONSE)
                    .setPackage(activity.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_ERRCODE, hasContent ? WBConstants.ErrorCode.ERR_OK : WBConstants.ErrorCode.ERR_FAIL)
                    .putExtra(EXTRA_ERRMSG, hasContent ? "shared" : "nothing to share")
                    .putExtra(EXTRA_TRANSACTION, request.transaction);
            activity.startActivity(answer);
            return true;
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                return false;
            }
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERRCODE, WBConstants.ErrorCode.ERR_FAIL);
            response.errMsg = intent.getStringExtra(EXTRA_ERRMSG);
            response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResponse(response);
            return true;
        }
    }
}
