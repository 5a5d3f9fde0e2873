/*
 * Reports and requests runtime permissions for ToolUtil.currentActivity. getPermissionStatusEnum
 * combines the live check, a preferences flag set by requestPermissions and the rationale answer
 * into three states. requestPermissions uses that status to pick what is still missing and flags
 * those permissions before asking.
 */
package com.privirix.sdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import com.privirix.sdk.Toolkit.ToolUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions of the game's activity. The permissions asked for are remembered in the
 * app's preferences, since only a permission asked for before can be "don't ask again".
 */
public class QCPermissionHelper {
    private static final String PREFS = "QCPermissionHelper";
    /**
     * Created on the first getInstance call and then reused.
     */
    private static QCPermissionHelper sInstance;

    public static QCPermissionHelper getInstance() {
        if (sInstance == null) {
            sInstance = new QCPermissionHelper();
        }
        return sInstance;
    }

    private SharedPreferences prefs(Activity activity) {
        return activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE);
    }

    public QCPermissionStatus getPermissionStatusEnum(String permission) {
        Activity activity = ToolUtil.currentActivity;
        // Below Android M permissions are granted at install, so every permission reads as granted
        // and requestPermissions never reaches the API 23 request call.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return QCPermissionStatus.PERMISSION_GRANTED;
        }
        // Disabled needs both conditions: the flag shows the permission was asked for before, and
        // no rationale now means the user chose not to be asked again. A never-asked permission
        // also shows no rationale, which is why the flag is checked.
        if (prefs(activity).getBoolean(permission, false)
                && !activity.shouldShowRequestPermissionRationale(permission)) {
            return QCPermissionStatus.PERMISSION_DISABLED;
        }
        return QCPermissionStatus.PERMISSION_DENIED;
    }

    /**
     * Asks for those of permissions that are not granted yet, answered in the activity's
     * onRequestPermissionsResult under requestCode. Returns true when it asked.
     */
    public boolean requestPermissions(String[] permissions, int requestCode) {
        Activity activity = ToolUtil.currentActivity;
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (getPermissionStatusEnum(permission) != QCPermissionStatus.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        SharedPreferences.Editor editor = prefs(activity).edit();
        for (String permission : missing) {
            // Flagged before the request so the status is already correct when the result arrives;
            // apply writes asynchronously.
            editor.putBoolean(permission, true);
        }
        editor.apply();
        activity.requestPermissions(missing.toArray(new String[0]), requestCode);
        return true;
    }
}
