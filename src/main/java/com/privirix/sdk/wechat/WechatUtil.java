/*
 * Turns bitmaps into JPEG bytes under a byte limit and loads bitmaps from resources.
 */
package com.privirix.sdk.wechat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class WechatUtil {
    /**
     * Compresses bitmap to JPEG bytes no longer than limit, lowering the quality and then halving
     * the size until they fit.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap, int limit) {
        Bitmap current = bitmap;
        while (true) {
            // Tries qualities 100, 90 and so on down to 10 at each size before scaling.
            for (int quality = 100; quality > 0; quality -= 10) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
                // A 1x1 bitmap is returned at quality 100 whatever its size, so the loop always
                // ends.
                if (out.size() <= limit || (current.getWidth() == 1 && current.getHeight() == 1)) {
                    return out.toByteArray();
                }
            }
            // Halves each side but never below 1: 801x3 becomes 400x1, then 200x1.
            Bitmap smaller = Bitmap.createScaledBitmap(current, Math.max(1, current.getWidth() / 2),
                    Math.max(1, current.getHeight() / 2), true);
            // Only intermediate copies are recycled; the caller's bitmap stays usable.
            if (current != bitmap) {
                current.recycle();
            }
            current = smaller;
        }
    }

    public static Bitmap decodeResource(Resources resources, int id) {
        return BitmapFactory.decodeResource(resources, id);
    }
}
