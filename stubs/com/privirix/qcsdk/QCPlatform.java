// Stand-in for the QC platform SDK, a sign-in, billing and customer-service service that is not
// rebuilt here. initSDK keeps the callback and answers it; every later call answers it once with a
// request type of its own. Nobody is ever signed in, and pay always answers unpaid.
package com.privirix.qcsdk;

import android.app.Activity;
import android.util.Log;

import com.privirix.qcsdk.misc.QCSDKCallback;

/**
 * Each call here answers its callback at once, on the calling thread and before returning, with a
 * fixed result; a real sign-in and billing SDK would wait for its service instead. Any answer
 * given before initSDK stores a callback is only logged.
 */
public class QCPlatform {
    private static final String TAG = "QCPlatform";

    public static final int REQUEST_INIT = 1;
    public static final int REQUEST_LOGIN = 2;
    public static final int REQUEST_LOGOUT = 3;
    public static final int REQUEST_SILENT_LOGOUT = 4;
    public static final int REQUEST_USER_CENTER = 5;
    public static final int REQUEST_REAL_NAME_AUTH = 6;
    public static final int REQUEST_BIND_ACCOUNT = 7;
    public static final int REQUEST_PAY = 8;
    public static final int REQUEST_SERVICE_CHAT = 9;
    public static final int REQUEST_JOIN_GROUP = 10;
    public static final int REQUEST_CLEAR_DATA = 11;

    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_SIGNED_IN = 1;
    public static final int RESULT_UNPAID = 2;
    public static final int RESULT_UNAVAILABLE = 3;

    private static final QCPlatform sInstance = new QCPlatform();
    private static QCSDKCallback sCallback;

    public static QCPlatform getInstance() {
        return sInstance;
    }

    public static void initSDK(Activity activity, String jsonParams, QCSDKCallback callback) {
        Log.d(TAG, "initSDK: " + jsonParams);
        sCallback = callback;
        answer(REQUEST_INIT, RESULT_OK, jsonParams);
    }

    static void answer(int type, int result, String args) {
        Log.d(TAG, "answer: request " + type + ", result " + result + ", " + args);
        if (sCallback != null) {
            sCallback.callback(type, result, args);
        }
    }

    public void login(String quickLogin) {
        Log.d(TAG, "login: " + quickLogin);
        answer(REQUEST_LOGIN, RESULT_NOT_SIGNED_IN, "not signed in");
    }

    public void logout() {
        answer(REQUEST_LOGOUT, RESULT_NOT_SIGNED_IN, "not signed in");
    }

    public void silentLogout() {
        answer(REQUEST_SILENT_LOGOUT, RESULT_NOT_SIGNED_IN, "not signed in");
    }

    public void showUserCenter() {
        answer(REQUEST_USER_CENTER, RESULT_NOT_SIGNED_IN, "not signed in");
    }

    public void realNameAuth() {
        answer(REQUEST_REAL_NAME_AUTH, RESULT_NOT_SIGNED_IN, "not signed in");
    }

    public void bindAccount() {
        answer(REQUEST_BIND_ACCOUNT, RESULT_NOT_SIGNED_IN, "not signed in");
    }

    public void pay(String jsonParams) {
        Log.d(TAG, "pay: " + jsonParams);
        answer(REQUEST_PAY, RESULT_UNPAID, "unpaid");
    }

    public void openServiceChat() {
        answer(REQUEST_SERVICE_CHAT, RESULT_UNAVAILABLE, "customer service is not available");
    }

    public int getServiceMsgUnreadCount() {
        return 0;
    }

    public void joinQQGroup() {
        answer(REQUEST_JOIN_GROUP, RESULT_UNAVAILABLE, "no group to join");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (int i = 0; i < permissions.length; i++) {
            Log.d(TAG, "permission result " + requestCode + ": " + permissions[i] + " = " + grantResults[i]);
        }
    }
}
