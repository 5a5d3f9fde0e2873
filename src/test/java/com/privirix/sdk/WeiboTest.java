/*
 * Checks WeiboDelegate's Lua entry points and how WBShareActivity answers share results.
 * Registration logs the manifest key under the WeiboShareSDK tag. Each share then logs one record
 * there, with its text, image size or link parts, and reports success to Lua with the caller's
 * share type. The last test feeds the share activity each kind of response and checks the toast
 * for each.
 */
package com.privirix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privirix.sdk.Toolkit.FileUtil;
import com.privirix.sdk.Toolkit.ToolUtil;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.constant.WBConstants;
import com.weibo.WBShareActivity;
import com.weibo.WeiboDelegate;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class WeiboTest extends JobTest {
    @Test
    public void registersWithTheManifestKey() throws Exception {
        callFromLua(WeiboDelegate::delayInit);
        // The registration line is the first WeiboShareSDK entry, which is why the share tests
        // below read their record at index 1.
        assertEquals(Arrays.asList("registerApp: 123456789"), logs("WeiboShareSDK"));
        // No Weibo package is on the device, yet the shares below still report success.
        assertEquals(false, LuaHost.run(WeiboDelegate::isWeiboAppInstalled));
    }

    @Test
    public void textShareIsAnsweredInTheShareActivity() throws Exception {
        callFromLua(WeiboDelegate::delayInit);
        callFromLua(() -> WeiboDelegate.shareText("hello", 5));
        // The share type 5 comes back as the success argument.
        assertEquals(Arrays.asList("onWeiboShareSucc 5"), lua());
        assertEquals("Shared", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageShareSendsTheImageOrToastsWhenUnreadable() throws Exception {
        callFromLua(WeiboDelegate::delayInit);
        // Two files: a decodable icon that logs as 64x64, and three bytes that are not an image.
        FileUtil.copyFile("src/main/res/drawable/icon.png", ToolUtil.getWritablePath() + "/shots/a.png");
        Files.write(Paths.get(ToolUtil.getWritablePath(), "shots/bad.png"), new byte[] {1, 2, 3});
        // The arguments are text, a path relative to the writable path, an empty string and the
        // share type.
        callFromLua(() -> WeiboDelegate.shareImage("look", "shots/a.png", "", 2));
        assertTrue(logs("WeiboShareSDK").get(1).endsWith(": text=look image=64x64"));
        // onWeiboImageDownloaded comes first with an empty payload, then success with type 2.
        assertEquals(Arrays.asList("onWeiboImageDownloaded ", "onWeiboShareSucc 2"), lua());

        // For the unreadable file onWeiboImageDownloaded is still sent, but no record is logged
        // (the count stays at 2) and no success follows; a toast says so instead.
        callFromLua(() -> WeiboDelegate.shareImage("", "shots/bad.png", "", 3));
        assertEquals(2, logs("WeiboShareSDK").size());
        assertEquals(Arrays.asList("onWeiboImageDownloaded ", "onWeiboShareSucc 2", "onWeiboImageDownloaded "), lua());
        assertEquals("Could not load the image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linkShareCarriesItsTextAndThumbnail() throws Exception {
        callFromLua(WeiboDelegate::delayInit);
        callFromLua(() -> WeiboDelegate.shareLinkURL("Play", "Come", "https://example.com/g", 4));
        // The record lists title, description and url in that order, plus a 64 by 64 thumbnail the
        // caller did not pass.
        assertTrue(logs("WeiboShareSDK").get(1).endsWith(": webpage=Play|Come|https://example.com/g thumb=64x64"));
        assertEquals(Arrays.asList("onWeiboShareSucc 4"), lua());
    }

    @Test
    public void shareActivityToastsEachAnswer() throws Exception {
        // Created before delayInit, the activity is already finishing right after create.
        WBShareActivity unused = Robolectric.buildActivity(WBShareActivity.class).create().get();
        assertTrue(unused.isFinishing());

        callFromLua(WeiboDelegate::delayInit);
        WBShareActivity share = Robolectric.buildActivity(WBShareActivity.class).create().get();
        String[] toasts = {"Sharing was cancelled", "Sharing failed", "Sharing ended with an unknown error"};
        // 9 is neither named code, so it takes the unknown-error toast.
        int[] codes = {WBConstants.ErrorCode.ERR_CANCEL, WBConstants.ErrorCode.ERR_FAIL, 9};
        for (int i = 0; i < codes.length; i++) {
            BaseResponse response = new BaseResponse();
            response.errCode = codes[i];
            share.onResponse(response);
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
        // A null response has its own toast and finishes the activity; none of these answers
        // reaches Lua.
        share.onResponse(null);
        assertEquals("Sharing was refused", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
        assertEquals(Collections.emptyList(), lua());
    }
}
