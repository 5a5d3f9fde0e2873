/*
 * Resolves resource ids at run time from a name and a type in the app's own package.
 */
package com.privirix.sdk.Toolkit;

import android.content.Context;

/**
 * Looks resources up by name, so that code need not use the app's R class.
 */
public class RUtil {
    /**
     * The id of the resource name of the given type ("string", "drawable", ...), or 0 when there
     * is none.
     */
    public static int getResIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getDrawable(Context context, String name) {
        // Gives 0 when no drawable has that name.
        return getResIdentifier(context, name, "drawable");
    }
}
