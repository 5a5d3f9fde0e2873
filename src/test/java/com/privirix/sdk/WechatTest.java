/*
 * Exercises WechatDelegateHelper's Lua entry points against a WeChat app registered on the
 * Robolectric device through WechatAppStandIn. Each share goes through callFromLua, and the
 * request the app received is read back from WechatAppStandIn.received. The tests cover
 * registration, text, local images sent as FileProvider content URIs, and the older path for apps
 * below FILE_PROVIDER_API (refused on Android 11, a storage permission request below it). They
 * also cover images downloaded from a local HTTP server and links with a thumbnail. A failed share
 * shows as no request, plus a toast or a Lua callback.
 */
package com.privirix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.privirix.sdk.Toolkit.FileUtil;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.privirix.sdk.wechat.WechatDelegate;
import com.privirix.sdk.wechat.WechatDelegateHelper;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class WechatTest extends JobTest {
    /**
     * A real PNG from the app's resources, read relative to the folder the tests run in.
     */
    private static final String PNG = "src/main/res/drawable/game_share_icon.png";
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Makes the Lua call, and returns the request that reached the WeChat app, or null.
     */
    private static SendMessageToWX.Req send(Runnable call) throws Exception {
        // received is static, so it is cleared first; otherwise a call that sends nothing would
        // return an earlier request.
        WechatAppStandIn.received = null;
        callFromLua(call);
        return WechatAppStandIn.received;
    }

    private static Bitmap thumb(SendMessageToWX.Req req) {
        // Every thumbnail is held to 32767 bytes before decoding. decodeByteArray returns null for
        // bytes that are not an image, which would make the caller's getWidth throw.
        assertTrue(req.message.thumbData.length <= 32767);
        return BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
    }

    @Test
    public void registersAndFindsTheApp() throws Exception {
        // Nothing is installed here, so the app at FILE_PROVIDER_API must already be registered by
        // the shared setup for the level read back to match.
        callFromLua(WechatDelegateHelper::delayInit);
        assertEquals(true, LuaHost.run(WechatDelegateHelper::isWXAppInstalled));
        assertEquals(WechatAppStandIn.FILE_PROVIDER_API, LuaHost.run(WechatDelegateHelper::getWXAppSupportAPI));
    }

    @Test
    public void textReachesTheAppWithItsScene() throws Exception {
        callFromLua(WechatDelegateHelper::delayInit);
        // The arguments are text, scene and share type: the scene reaches the request, while the
        // type is only kept by the delegate and read back through getShareType.
        SendMessageToWX.Req req = send(() -> WechatDelegateHelper.sendText("hello", 1, 7));
        assertEquals("hello", ((WXTextObject) req.message.mediaObject).text);
        assertEquals(1, req.scene);
        assertEquals(7, WechatDelegate.getInstance().getShareType());
    }

    @Test
    public void imageGoesThroughTheFileProviderOrToastsWhenMissing() throws Exception {
        callFromLua(WechatDelegateHelper::delayInit);
        // sendImage takes a path relative to the writable path, so the file is placed there first.
        FileUtil.copyFile(PNG, ToolUtil.getWritablePath() + "/shots/a.png");
        // The arguments are path, thumbnail width and height (40 and 30, which the decoded
        // thumbnail keeps), scene and share type.
        SendMessageToWX.Req req = send(() -> WechatDelegateHelper.sendImage("shots/a.png", 40, 30, 0, 2));
        // At FILE_PROVIDER_API the app gets a content URI under the fileprovider authority, with
        // external_files standing for the writable path.
        assertEquals("content://com.privirix.sdk.fileprovider/external_files/shots/a.png",
                ((WXImageObject) req.message.mediaObject).imagePath);
        assertEquals(40, thumb(req).getWidth());
        assertEquals(30, thumb(req).getHeight());

        // A missing file stops the share before anything reaches the app.
        assertNull(send(() -> WechatDelegateHelper.sendImage("shots/none.png", 40, 30, 0, 2)));
        assertEquals("The image to share does not exist", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageWithoutFileProviderIsTooOldOnAndroid11() throws Exception {
        // No file is copied in this test, yet the Lua error is ver_low: on Android 11 this case is
        // refused before the file matters.
        WechatAppStandIn.install(WechatAppStandIn.FILE_PROVIDER_API - 1);
        callFromLua(WechatDelegateHelper::delayInit);
        assertNull(send(() -> WechatDelegateHelper.sendImage("shots/a.png", 40, 30, 0, 2)));
        assertEquals(Arrays.asList("onWechatShareFail {\"errcode\":\"ver_low\"}"), lua());
    }

    @Test
    public void imageWithoutFileProviderAsksForStorageOnOlderAndroid() throws Exception {
        WechatAppStandIn.install(WechatAppStandIn.FILE_PROVIDER_API - 1);
        callFromLua(WechatDelegateHelper::delayInit);
        FileUtil.copyFile(PNG, ToolUtil.getWritablePath() + "/shots/a.png");
        // SDK_INT is static, so it is changed by reflection and restored in finally to keep it
        // from leaking into later tests.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            // Without the permission the share is held, and the request uses code 126, the same
            // code StartTest sees forwarded; Lua hears nothing yet.
            assertNull(send(() -> WechatDelegateHelper.sendImage("shots/a.png", 40, 30, 0, 2)));
            assertEquals(126, shadowOf(activity).getLastRequestedPermission().requestCode);
            assertEquals(Collections.emptyList(), lua());

            // Granting in the shadow first lets the result delivered to the activity resume the
            // held share. That share carries a plain file path ending in shots/a.png, not a
            // content URI.
            shadowOf(activity.getApplication()).grantPermissions(STORAGE);
            SendMessageToWX.Req req = send(() -> activity.onRequestPermissionsResult(126, STORAGE,
                    new int[] {PackageManager.PERMISSION_GRANTED}));
            assertTrue(((WXImageObject) req.message.mediaObject).imagePath.endsWith("/shots/a.png"));
            assertEquals(true, LuaHost.run(WechatDelegateHelper::isSDCardPermisionGranted));

            // A denial and then an interrupted request with empty arrays each report a failure to
            // Lua, the first two of the three checked at the end.
            activity.onRequestPermissionsResult(126, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});
            // An interrupted request: no results.
            activity.onRequestPermissionsResult(126, new String[0], new int[0]);
            // Revoking in the shadow makes the next share find the permission missing again.
            shadowOf(activity.getApplication()).denyPermissions(STORAGE);
            // Asked before, and no rationale any more: "don't ask again".
            assertNull(send(() -> WechatDelegateHelper.sendImage("shots/a.png", 40, 30, 0, 2)));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        String fail = "onWXRequestPermissionsFail {\"name\":\"WRITE_EXTERNAL_STORAGE\"}";
        // The successful share after the grant added nothing to Lua, so only the three failures
        // appear.
        assertEquals(Arrays.asList(fail, fail, fail), lua());
    }

    @Test
    public void imageUrlIsDownloadedIntoASquareThumbnail() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress; a backlog of 0
        // means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        byte[] png = Files.readAllBytes(Paths.get(PNG));
        server.createContext("/", exchange -> {
            // Any path ending in .png gets the PNG bytes; anything else gets text that cannot
            // decode as an image, which drives the failure case below.
            byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? png : "no image".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            callFromLua(WechatDelegateHelper::delayInit);
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/shot.png";
            // sendImageURL takes no thumbnail size, and the delegate makes a 150 by 150 thumbnail
            // from the downloaded image.
            SendMessageToWX.Req req = send(() -> WechatDelegateHelper.sendImageURL(url, 0, 3));
            assertEquals(150, thumb(req).getWidth());
            assertEquals(150, thumb(req).getHeight());

            // Same server with a .txt path: the body is not an image, so nothing reaches the app
            // and a toast reports it.
            assertNull(send(() -> WechatDelegateHelper.sendImageURL(url.replace(".png", ".txt"), 0, 3)));
            assertEquals("Could not load the image", ShadowToast.getTextOfLatestToast());
        } finally {
            // In finally so the port is freed even when an assertion fails; 0 means no wait.
            server.stop(0);
        }
    }

    @Test
    public void linkCarriesItsTextAndTheIcon() throws Exception {
        callFromLua(WechatDelegateHelper::delayInit);
        // The arguments are url, title, description, scene and share type; no thumbnail is passed,
        // yet one 64 pixels wide arrives.
        SendMessageToWX.Req req = send(() -> WechatDelegateHelper.sendLinkURL("https://example.com/g", "Play", "Come", 0, 4));
        assertEquals("https://example.com/g", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Play", req.message.title);
        assertEquals("Come", req.message.description);
        assertEquals(64, thumb(req).getWidth());
        assertEquals(4, WechatDelegate.getInstance().getShareType());
    }
}
