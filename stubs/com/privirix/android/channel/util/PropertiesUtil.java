// Stand-in for the channel utilities' properties reader: loads a properties file from assets.
package com.privirix.android.channel.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
    /**
     * The properties in assets/fileName, or null when it cannot be read.
     */
    public static Properties loadAssetsPropFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            Properties properties = new Properties();
            properties.load(in);
            return properties;
        } catch (IOException e) {
            Log.w("PropertiesUtil", "cannot read " + fileName, e);
            return null;
        }
    }

    public static String getPropValue(Properties properties, String key) {
        return properties == null ? null : properties.getProperty(key);
    }
}
