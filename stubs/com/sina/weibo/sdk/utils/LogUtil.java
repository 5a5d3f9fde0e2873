// Stand-in for the old v3 Weibo share API: its log switch.
package com.sina.weibo.sdk.utils;

public class LogUtil {
    public static boolean sIsLogEnable = false;
}
