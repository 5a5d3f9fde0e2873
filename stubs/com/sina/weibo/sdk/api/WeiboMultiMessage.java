// Stand-in for the old v3 Weibo share API: a message of text, image and web page, any of them.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public WebpageObject mediaObject;
}
