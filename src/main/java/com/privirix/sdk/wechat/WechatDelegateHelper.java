/*
 * Exposes the WechatDelegate singleton through static methods, so callers can start the SDK, query
 * WeChat and share without holding an instance. Each method forwards its arguments unchanged to
 * getInstance(). WechatDelegate.init must already have stored the Activity.
 */
package com.privirix.sdk.wechat;

/**
 * 微信SDK
 * 分享文本、图片、链接
 */
public class WechatDelegateHelper
{
    public static void delayInit()
    {
        WechatDelegate.getInstance().initSdk();
    }

    public static boolean isWXAppInstalled()
    {
        return WechatDelegate.getInstance().isWXAppInstalled();
    }

    public static boolean isSDCardPermisionGranted()
    {
        return WechatDelegate.getInstance().isSDCardPermisionGranted();
    }

    /**
     * 发送文本
     * 聊天/朋友圈
     */
    public static void sendText(String text, int scene, int shareType)
    {
        WechatDelegate.getInstance().sendText(text, scene, shareType);
    }

    /**
     * 发送图片
     * 聊天/朋友圈
     */
    public static void sendImage(String imgUrl,int scaleWidth,int scaleHeight, int scene, int shareType)
    {
        // imgUrl is passed on as a path relative to the writable directory, not a web address; web
        // images go through sendImageURL.
        WechatDelegate.getInstance().sendImage(imgUrl, scaleWidth, scaleHeight, scene, shareType);
    }
    /**
     * 发送网络图片
     * 聊天/朋友圈
     */
    public static void sendImageURL(String imgUrl, int scene, int shareType)
    {
        WechatDelegate.getInstance().sendImageURL(imgUrl, scene, shareType);
    }

    /**
     * 发送网页
     * 聊天/朋友圈
     */
    public static void sendLinkURL(String url, String title, String content, int scene, int shareType)
    {
        WechatDelegate.getInstance().sendLinkURL(url, title, content, scene, shareType);
    }

    public static int getWXAppSupportAPI()
    {
        return WechatDelegate.getInstance().getWXAppSupportAPI();
    }

}
