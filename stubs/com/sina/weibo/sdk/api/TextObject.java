// Stand-in for the old v3 Weibo share API: the text of a message.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
