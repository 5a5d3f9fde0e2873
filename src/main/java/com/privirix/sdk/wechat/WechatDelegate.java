/*
 * Sends shares to WeChat through its open SDK: plain text, a local image file, an image fetched
 * from a URL, or a web link with a bundled icon as thumbnail. One instance from getInstance holds
 * the IWXAPI, the shareType of the latest send (read back by getShareType) and any pending image
 * share. init must store the Activity, and initSdk must register the app before sending. Local
 * images go through a FileProvider URI when supported. Otherwise they go through external storage,
 * where a runtime permission request may defer the share to onRequestPermissionsResult.
 */
package com.privirix.sdk.wechat;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.privirix.sdk.QCPermissionHelper;
import com.privirix.sdk.QCPermissionStatus;
import com.privirix.sdk.Toolkit.FileUtil;
import com.privirix.sdk.Toolkit.RUtil;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信SDK
 * 分享文本、图片、链接
 */
public class WechatDelegate {

    /**
     * Width and height in pixels of the thumbnails built by sendImageURL; local image shares use
     * the sizes the caller passes instead.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Resolved once, when the class loads; _sendImage copies images into this directory.
     */
    private static final String SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();
    private static final String TAG = "WechatDelegate";

    private static WechatDelegate sInstance;
    private static Activity sActivity;
    private static String ERRCODE_OK = "ok";
    /**
     * Sent as "errcode" with onWechatShareFail when the system is Android 11 or later but the
     * installed WeChat lacks FileProvider support.
     */
    private static String ERRCODE_VER_LOW = "ver_low";
    /**
     * Every send method overwrites this before sending, so it reflects only the most recent share.
     */
    private int mShareType = 0;
    private IWXAPI mWXApi = null;
    /**
     * Holds the arguments of a legacy image share while the storage permission request is pending,
     * for onRequestPermissionsResult to replay. It is set only in sendImage and never cleared.
     */
    private JSONObject mShareJsonParam = null;
    /**
     * WeChat's cap on thumbnail data, in bytes: the limit passed to WechatUtil.bitmap2Bytes.
     */
    private static final int MAX_THUMB_BYTES = 32767;
    private static String[] mRequiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    /**
     * Creates the instance on the first call and returns that same instance afterwards;
     * WechatDelegateHelper reaches every method through here.
     */
    public static WechatDelegate getInstance() {
        if (sInstance == null)
            sInstance = new WechatDelegate();
        return sInstance;
    }

    /**
     * Stores the Activity in a static field used by getWXApi and by the image and link shares;
     * call this before any other method.
     */
    public void init(Activity activity, Boolean isDebug) {
        sActivity = activity;
    }

    /**
     * The app id comes from manifest metadata under the key "WechateAppID", spelled as here. Going
     * through getWXApi also creates mWXApi, which sendText, isSupportFileProvider and
     * getWXAppSupportAPI then read directly. The registration result is only logged.
     */
    public void initSdk() {
        String appId = ToolUtil.FindManifestData("WechateAppID");
        boolean ret = getWXApi().registerApp(appId);
        Log.d(TAG, "Wechat sdk init result : " + ret);
    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void onDestroy() {

    }

    public void onPause() {

    }

    public void onResume() {

    }

    /**
     * Created lazily from the application context with a null app id; registration with the real
     * id happens in initSdk.
     */
    public IWXAPI getWXApi() {
        if (mWXApi == null)
            mWXApi = WXAPIFactory.createWXAPI(sActivity.getApplicationContext(), null);
        return mWXApi;
    }

    /**
     * 发送文本
     * 聊天/朋友圈
     *
     * @param scene: 用于设置发送到聊天还是朋友圈, 
     *               WX_SCENE_SESSION: 聊天界面
     *               WX_SCENE_TIMELINE: 朋友圈   
     *               WX_SCENE_FAVORITE: 收藏
     */
    public void sendText(String text, int scene, int shareType) {
        Log.d(TAG, "sendText(): text =" + text + ", scene = " + scene + ", shareType = " + shareType);
        mShareType = shareType;
        // The text becomes both the text object's content and the message description.
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = scene;
        // mWXApi is used directly rather than through getWXApi, so initSdk must have run first.
        // The boolean result is only logged.
        boolean ret = mWXApi.sendReq(req);
        Log.d(TAG, "Send text to wechat result: " + ret);
    }

    /**
     * Below Android 6.0 (M), storage permission is granted at install time, so this returns true.
     * Otherwise QCPermissionHelper must report PERMISSION_GRANTED.
     */
    public boolean isSDCardPermisionGranted()
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            return true;
        }

        QCPermissionStatus status = QCPermissionHelper.getInstance().getPermissionStatusEnum(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return (status == QCPermissionStatus.PERMISSION_GRANTED);
    }

    /**
     * Picks one of three routes. With FileProvider support the image goes through a content URI.
     * On Android 11 or later without that support, the caller gets onWechatShareFail with errcode
     * ver_low. Otherwise the legacy external-storage path runs, checking WRITE_EXTERNAL_STORAGE
     * first.
     */
    public void sendImage(String image,int scaleWidth,int scaleHeight, int scene, int shareType) {
        Log.d(TAG, "sendImage(): image = " + image +"\n scaleWidth = "+ scaleWidth + "\n scaleHeight = " + scaleHeight +  "\n shareType = " + shareType + "\n scene = " + scene);

        if (isSupportFileProvider())
        {
            shareImageByFileProvider(image, scaleWidth, scaleHeight, scene, shareType);
        }
        else{
            Log.d(TAG, "Unsupport FileProvider.");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                Log.d(TAG, "Android 11及以上系统，需要更新到最新版本的微信");
                try {
                    JSONObject msg = new JSONObject();
                    msg.put("errcode", ERRCODE_VER_LOW);
                    ToolUtil.callLuaCallBack("onWechatShareFail", msg.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return;
            }

            QCPermissionStatus status = QCPermissionHelper.getInstance().getPermissionStatusEnum(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            // PERMISSION_DISABLED makes no request at all; the caller is told through
            // onWXRequestPermissionsFail with name WRITE_EXTERNAL_STORAGE, and nothing is sent.
            if(status == QCPermissionStatus.PERMISSION_DISABLED)
            {
                Log.d(TAG, "SDK卡存储权限被用户拒绝，并且勾选了不再提醒");
                JSONObject msg = new JSONObject();
                try {
                    msg.put("name", "WRITE_EXTERNAL_STORAGE");
                    ToolUtil.callLuaCallBack("onWXRequestPermissionsFail", msg.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else
            {
                // Runtime permission requests exist only from Android 6.0; on older systems the
                // image is sent at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // Request code 126 must match the case in onRequestPermissionsResult. On a
                    // true return the share is deferred until that result arrives; on false it
                    // falls through to _sendImage below.
                    if(QCPermissionHelper.getInstance().requestPermissions(mRequiredPermissions, 126))
                    {
                        mShareJsonParam = new JSONObject();
                        try {
                            mShareJsonParam.put("image", image);
                            mShareJsonParam.put("scaleWidth", scaleWidth);
                            mShareJsonParam.put("scaleHeight", scaleHeight);
                            mShareJsonParam.put("scene", scene);
                            mShareJsonParam.put("shareType", shareType);

                            Log.d(TAG, "share params = " + mShareJsonParam.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Returning here leaves the share to onRequestPermissionsResult, which can
                        // send only because the arguments were stored above.
                        return;
                    }
                }

                _sendImage(image, scaleWidth, scaleHeight, scene, shareType);
            }
        }
    }

    // 微信支持FileProvider且Android 7.0及以上
    private void shareImageByFileProvider(String image, int scaleWidth,int scaleHeight, int scene, int shareType)
    {
        this.mShareType = shareType;
        Log.d(TAG, "shareImageByFileProvider");

        // The image is a path relative to ToolUtil.getWritablePath(). It is copied into the app's
        // external files directory, exposed as a FileProvider content URI readable by WeChat, and
        // that URI string is sent as the image path. For image "share/a.png" the copy goes to
        // getExternalFilesDir(null) + "/share/a.png".
        Context context = sActivity.getApplicationContext();

        try {
            //拷贝到应用外部存储目录，供FileProvider共享
            String dataPath = ToolUtil.getWritablePath() + "/" + image;
            Log.d(TAG, "imagePath = " + dataPath);

            File file = new File(dataPath);
            // A missing source shows the send_img_file_not_exist string resource and ends without
            // any callback.
            if (!file.exists()) {
                Log.w(TAG, "Image file don't exist.");
                ToolUtil.showMessage(RUtil.getResIdentifier(sActivity, "send_img_file_not_exist", "string"));
                return;
            }

            String target_path =  context.getExternalFilesDir(null) + "/"+ image;
            Log.d(TAG, "file_provider_path = " + target_path);

            boolean ret = FileUtil.copyFile(dataPath, target_path);
            // A failed copy is only logged; the user sees no message.
            if (!ret) {
                Log.w(TAG, "Copy file to external fail.");
                return;
            }

            File shareFile = new File(target_path);
            // getFileUri grants WeChat read access to this URI before the request is sent.
            String contentFilePath = getFileUri(context, shareFile).toString();
            Log.d(TAG, "contentPath = " + contentFilePath);

            // init WXImageObject and set the file path.
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(contentFilePath);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            // Decoded from the copy only to build the thumbnail; the full image reaches WeChat
            // through the URI.
            final Bitmap bitmap =  BitmapFactory.decodeFile(target_path);
            if(bitmap == null)
            {
                Log.e(TAG, "BitmapFactory decodeFile fail");
                ToolUtil.showMessage(RUtil.getResIdentifier(sActivity, "load_image_failed", "string"));
                return;
            }

            // set thumb image.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
            bitmap.recycle();
            msg.thumbData = WechatUtil.bitmap2Bytes(thumbBmp,MAX_THUMB_BYTES);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = scene;
            // getWXApi creates mWXApi here if it is still null. The send result is only logged,
            // and any exception anywhere in the method is printed and swallowed.
            Log.d(TAG, "Send image to wechat result :" + getWXApi().sendReq(req));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The authority is the bundle identifier plus ".fileprovider", which must match a FileProvider
     * declared in the app manifest for getUriForFile to succeed. Returns null when the file is
     * null or absent.
     */
    private Uri getFileUri(Context context, File file) {
        if (file != null && file.exists()) {
            String authorities = String.format("%s.fileprovider",ToolUtil.GetBundleIdentifier());
            Log.d(TAG, "getFileUri: authorities = " + authorities);

            Uri fileUri = FileProvider.getUriForFile(context, authorities, file);
            // Grants the WeChat package read permission on the URI, since that app opens the file
            // itself when it handles the request.
            context.grantUriPermission("com.tencent.mm", fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return fileUri;
        }
        return null;
    }

    private void _sendImage(String image,int scaleWidth,int scaleHeight, int scene, int shareType)
    {
        // The legacy path copies the image from the writable path to the same relative path under
        // the external storage root. It then hands WeChat that plain file path, which needs
        // WRITE_EXTERNAL_STORAGE from Android 6.0 on. The remaining steps match
        // shareImageByFileProvider.
        mShareType = shareType;

        try {
            //如果是资源文件需要拷贝到SD卡
            String dataPath = ToolUtil.getWritablePath() + "/" + image;
            Log.d(TAG, "imagePath = " + dataPath);

            File file = new File(dataPath);
            if (!file.exists()) {
                Log.w(TAG, "Image file don't exist.");
                ToolUtil.showMessage(RUtil.getResIdentifier(sActivity, "send_img_file_not_exist", "string"));
                return;
            }

            // For image "share/a.png" the target is SDCARD_ROOT + "/share/a.png".
            String target_path = SDCARD_ROOT + "/" + image;
            boolean ret = FileUtil.copyFile(dataPath, target_path);
            if (!ret) {
                Log.w(TAG, "Copy file to sdcard fail.");
                return;
            }

            // init WXImageObject and set the file path.
            WXImageObject imgObj = new WXImageObject();
            imgObj.setImagePath(target_path);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = imgObj;

            final Bitmap bitmap = BitmapFactory.decodeFile(target_path);
            if (bitmap == null) {
                Log.e(TAG, "BitmapFactory decodeFile fail");
                ToolUtil.showMessage(RUtil.getResIdentifier(sActivity, "load_image_failed", "string"));
                return;
            }

            // set thumb image.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, scaleWidth, scaleHeight, true);
            bitmap.recycle();
            msg.thumbData = WechatUtil.bitmap2Bytes(thumbBmp,MAX_THUMB_BYTES);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = scene;
            Log.d(TAG, "Send image to wechat result :" + getWXApi().sendReq(req));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 发送网络图片
     * 聊天/朋友圈
     */
    public void sendImageURL(final String imageURL, final int scene, int shareType) {
        Log.d(TAG, "sendImage(): imageURL = " + imageURL + ", scene = " + scene + ", shareType = " + shareType);
        mShareType = shareType;
        // Runs on a new thread because the image is downloaded with URL.openStream before anything
        // is sent.
        Thread thread = new Thread() {
            @Override
            public void run() {
                //根据图片地址初始化图片
                WXImageObject imgObj = new WXImageObject();
                // The URL itself is set as the image path; the download feeds only the thumbnail.
                imgObj.imagePath = imageURL;
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;
                try {
                    URL albumUrl = new URL(imageURL);
                    InputStream bitmapIs = albumUrl.openStream();
                    Bitmap bmp = BitmapFactory.decodeStream(bitmapIs);
                    bitmapIs.close();
                    if (bmp == null) {
                        Log.e(TAG, "BitmapFactory decodeStream fail");
                        ToolUtil.showMessage(RUtil.getResIdentifier(sActivity, "load_image_failed", "string"));
                        return;
                    }
                    // Thumbnails here are always THUMB_SIZE square, unlike local image shares.
                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                    bmp.recycle();
                    msg.thumbData = WechatUtil.bitmap2Bytes(thumbBmp,MAX_THUMB_BYTES);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = msg;
                    req.scene = scene;
                    Log.d(TAG, "Send image url to wechat result :" + getWXApi().sendReq(req));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    ToolUtil.showMessage(RUtil.getResIdentifier(sActivity, "load_image_failed", "string"));
                } catch (IOException e) {
                    e.printStackTrace();
                    ToolUtil.showMessage(RUtil.getResIdentifier(sActivity, "load_image_failed", "string"));
                }
            }
        };
        thread.start();
    }

    /**
     *
     * 发送网页
     * 聊天/朋友圈
     */
    public void sendLinkURL(String url, String title, String desc, int scene, int shareType) {
        Log.d(TAG, "sendLinkURL(): url = " + url + "\n title = " + title + "\n desc = " + desc + "\n scene =  " + scene + "\n shareType = " + shareType);
        mShareType = shareType;
        WXWebpageObject webPageObj = new WXWebpageObject();
        webPageObj.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webPageObj);
        msg.title = title;
        msg.description = desc;
        // The thumbnail is the drawable named game_share_icon, resolved by RUtil and decoded with
        // ToolUtil.currentActivity's resources.
        int resId = RUtil.getDrawable(sActivity.getApplicationContext(), "game_share_icon");
        Bitmap icon = WechatUtil.decodeResource(ToolUtil.currentActivity.getResources(), resId);
        msg.thumbData = WechatUtil.bitmap2Bytes(icon,MAX_THUMB_BYTES);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        Log.d(TAG, "Send link url to wechat result: " + getWXApi().sendReq(req));
    }

    /**
     * Returns the shareType of the most recent send call, not of a share WeChat has confirmed.
     */
    public int getShareType()
    {
        return mShareType;
    }

    public boolean isWXAppInstalled()
    {
        return getWXApi().isWXAppInstalled();
    }

    /**
     * Tags each request with a type prefix and the current millisecond time: "text" at time
     * 1234567 yields "text1234567", and a null type yields only the digits.
     */
    private String buildTransaction(final String type){
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            // Only request code 126, the one sendImage uses, is handled; other codes are ignored.
            case 126: {

                // Only the first result is checked, since this request asks for a single
                // permission. An interrupted request has no result and counts as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A grant with no stored parameters sends nothing.
                    if (mShareJsonParam != null)
                    {
                        try {
                            // Replays the stored share straight through the legacy path, skipping
                            // sendImage's checks. A missing key throws JSONException, which is
                            // logged.
                            _sendImage(mShareJsonParam.getString("image"), mShareJsonParam.getInt("scaleWidth"),
                                    mShareJsonParam.getInt("scaleHeight"), mShareJsonParam.getInt("scene"), mShareJsonParam.getInt("shareType"));
                        }
                        catch (JSONException e) {
                            Log.w(TAG, "JSONException:");
                            e.printStackTrace();
                        }
                    }
                }

                else
                {
                    // A refusal is reported with the same onWXRequestPermissionsFail callback that
                    // sendImage uses for a permanently disabled permission.
                    Log.d(TAG, "用户拒绝了权限申请");
                    JSONObject msg = new JSONObject();

                    try {
                        msg.put("name", "WRITE_EXTERNAL_STORAGE");
                        ToolUtil.callLuaCallBack("onWXRequestPermissionsFail", msg.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
        }
    }

    /**
     * True only when the installed WeChat reports a supported API value of at least 0x27000D00 and
     * the system is Android 7.0 (N) or later. Otherwise sendImage takes the legacy path. It reads
     * mWXApi directly, so that object must already exist.
     */
    public boolean isSupportFileProvider()
    {
        int ret = mWXApi.getWXAppSupportAPI();
        Log.d(TAG, "getWXAppSupportAPI: " + ret);

        if (ret >= 0x27000D00 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            return true;
        }

        return false;
    }

    /**
     * Reads mWXApi directly, so initSdk or getWXApi must have run first.
     */
    public int getWXAppSupportAPI()
    {
        return mWXApi.getWXAppSupportAPI();
    }
}
