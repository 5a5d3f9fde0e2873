/*
 * Shares text, images or web links to Weibo through the Weibo share SDK, keeping its state in
 * static fields. init stores the activity, then delayInit creates and registers the share API from
 * a manifest app key. Both must run before any share call or isWeiboAppInstalled, which use that
 * API directly. Each share method records its type, then builds a WeiboMultiMessage on a new
 * background thread and sends it. WBShareActivity later receives the result through getShareAPI
 * and reads getShareType for its success callback.
 */
package com.weibo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.privirix.sdk.Toolkit.RUtil;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.LogUtil;
import com.sina.weibo.sdk.utils.Utility;

import java.io.InputStream;
import java.net.URL;

public class WeiboDelegate {
    private final static String TAG = "WeiboDelegate";

    private static Activity sActivity;
    private static IWeiboShareAPI sApi;
    /**
     * One value serves all shares, so a second share started before the first result arrives
     * overwrites it, and the result reports the later type.
     */
    private static int sShareType;

    public void init(Activity activity, Boolean isDebug) {
        // An instance method that sets static state; every later static call uses this activity.
        sActivity = activity;
    }

    public static void delayInit() {
        String appKey = ToolUtil.FindManifestData("WeiboAppKey");
        sApi = WeiboShareSDK.createWeiboAPI(sActivity, appKey);
        boolean flag = sApi.registerApp();
        // SDK logging is turned on unconditionally.
        LogUtil.sIsLogEnable = true;
        Log.d(TAG, "Register weibo app result:" + flag);
    }

    public static boolean isWeiboAppInstalled() {
        // Throws NullPointerException if delayInit has not run, since sApi is still null.
        return sApi.isWeiboAppInstalled();
    }

    public static IWeiboShareAPI getShareAPI() {
        return sApi;
    }

    public static int getShareType() {
        return sShareType;
    }

    public static void shareText(final String text, final int type) {
        // Set on the calling thread before the worker starts, so the value is in place before the
        // request is sent.
        sShareType = type;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TextObject textObj = new TextObject();
                textObj.text = text;

                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                weiboMessage.textObject = textObj;

                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = weiboMessage;

                boolean flag = sApi.sendRequest(sActivity, request);
                Log.d(TAG, "shareText to weibo result: " + flag);
            }
        };
        new Thread(runnable).start();
    }

    public static void shareImage(final String text, final String image, final String imageUrl, final int type) {
        Log.d(TAG, "shareImage:image = " + image + ", imageUrl = " + imageUrl);

        sShareType = type;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TextObject textObj = null;
                // text must not be null; an empty string sends the image without a text part.
                if (text.length() > 0) {
                    textObj = new TextObject();
                    textObj.text = text;
                }

                Bitmap bitmap = null;
                // A local file name, resolved under the writable path, wins over imageUrl; with
                // neither, bitmap stays null.
                if (!TextUtils.isEmpty(image)) {
                    String imagePath = ToolUtil.getWritablePath() + "/" + image;
                    Log.d(TAG, "image path is " + imagePath);
                    bitmap = BitmapFactory.decodeFile(imagePath);
                } else if (!TextUtils.isEmpty(imageUrl)) {
                    Log.d(TAG, "image url is " + imageUrl);
                    try {
                        // The download runs synchronously on this worker thread; any failure is
                        // logged and leaves bitmap null.
                        InputStream inputStream = new URL(imageUrl).openStream();
                        if (inputStream != null) {
                            bitmap = BitmapFactory.decodeStream(inputStream);
                            inputStream.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Fires whether or not a bitmap was obtained, so the script side hears back before
                // the null check can end the share.
                ToolUtil.callLuaCallBack("onWeiboImageDownloaded", "");

                if (bitmap == null) {
                    Log.w(TAG, "load image failed");
                    // A missing or undecodable image ends the share here with a message, and no
                    // request is sent.
                    ToolUtil.showMessage(RUtil.getResIdentifier(sActivity, "load_image_failed", "string"));
                    return;
                }

                ImageObject imageObj = new ImageObject();
                imageObj.setImageObject(bitmap);

                WeiboMultiMessage message = new WeiboMultiMessage();
                if (textObj != null) {
                    message.textObject = textObj;
                }
                message.imageObject = imageObj;

                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = message;

                boolean flag = sApi.sendRequest(sActivity, request);
                Log.d(TAG, "shareImage to weibo result: " + flag);
            }
        };
        new Thread(runnable).start();
    }

    public static void shareLinkURL(final String title, final String description, final String url, final int type) {
        sShareType = type;

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                WebpageObject webObj = new WebpageObject();
                webObj.identify = Utility.generateGUID();
                webObj.title = title;
                webObj.description = description;
                webObj.actionUrl = url;
                webObj.defaultText = "";
                Context appContext = sActivity.getApplicationContext();
                // The thumbnail comes from the app's drawable named "icon", looked up through
                // RUtil.
                webObj.setThumbImage(BitmapFactory.decodeResource(appContext.getResources(), RUtil.getDrawable(appContext, "icon")));

                WeiboMultiMessage message = new WeiboMultiMessage();
                message.mediaObject = webObj;

                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = message;

                // The user's outcome arrives separately, in WBShareActivity.onResponse.
                boolean flag = sApi.sendRequest(sActivity, request);
                Log.d(TAG, "shareLinkURL to weibo result: " + flag);
            }
        };
        new Thread(runnable).start();
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }
}
