// Stand-in for the JoDo SDK's player id: an id made once and kept in the app's preferences.
package com.base.id;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Puid {
    public static String getPuid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("Puid", Context.MODE_PRIVATE);
        String puid = prefs.getString("puid", null);
        if (puid == null) {
            puid = UUID.randomUUID().toString();
            prefs.edit().putString("puid", puid).apply();
        }
        return puid;
    }
}
