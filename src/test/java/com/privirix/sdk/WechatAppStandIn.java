// Stand-in for the WeChat app on the Robolectric device. It installs package com.tencent.mm with
// the signing certificate that the OpenSDK checks (read from the SDK, not copied) and the
// supported API level in its meta-data, and it receives the requests that the SDK sends to it.
package com.privirix.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * All state is static: install registers the package, and each receive overwrites received.
 * Callers therefore clear received before a call to tell whether a new request arrived.
 */
public class WechatAppStandIn {
    public static final String PACKAGE = "com.tencent.mm";
    /**
     * The first level of the WeChat app that takes images through a FileProvider.
     */
    public static final int FILE_PROVIDER_API = 0x27000D00;
    /**
     * The last request the app received.
     */
    public static SendMessageToWX.Req received;

    /**
     * Installs the app reporting supportApi as its OpenSDK level.
     */
    public static void install(int supportApi) throws ClassNotFoundException {
        // Reading the constant by reflection keeps the installed signature equal to what the SDK
        // compares against; Class.forName throws ClassNotFoundException if that class is absent.
        String certificate = ReflectionHelpers.getStaticField(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE");
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature(certificate)};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        info.applicationInfo.metaData = new Bundle();
        // WechatTest reads this level back through getWXAppSupportAPI, and installs
        // FILE_PROVIDER_API - 1 to make image shares take the path without a FileProvider.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Reads the share request that intent, started for the app, carries, logs it and keeps it.
     */
    public static void receive(Intent intent) {
        // Rebuilt from the intent's extras, so tests see what actually crossed the intent rather
        // than the object the delegate built.
        SendMessageToWX.Req req = new SendMessageToWX.Req(intent.getExtras());
        StringBuilder text = new StringBuilder("received " + req.transaction + " for scene " + req.scene + ":");
        Object media = req.message.mediaObject;
        // Only text, image and webpage media add a field; any other media logs just the
        // transaction and scene.
        if (media instanceof WXTextObject) {
            text.append(" text=").append(((WXTextObject) media).text);
        } else if (media instanceof WXImageObject) {
            text.append(" image=").append(((WXImageObject) media).imagePath);
        } else if (media instanceof WXWebpageObject) {
            text.append(" webpage=").append(((WXWebpageObject) media).webpageUrl).append('|')
                    .append(req.message.title).append('|').append(req.message.description);
        }
        // Logged as a byte count; WechatTest's thumb helper separately holds thumbnails to at most
        // 32767 bytes.
        if (req.message.thumbData != null) {
            text.append(" thumb=").append(req.message.thumbData.length).append(" bytes");
        }
        Log.i("WeChatApp", text.toString());
        // Set last, so received changes only if the request was read and logged without an
        // exception.
        received = req;
    }
}
