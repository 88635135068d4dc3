package com.evvarel.client.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

/**
 * Turns Base64 image data into bitmaps. Bad or empty input gives null, never an exception.
 */
public class Base64Util {

    /**
     * Decodes Base64 text; null when it is empty or not Base64.
     */
    public static byte[] decode(String str) {
        if (TextUtils.isEmpty(str))
            return null;
        try {
            byte[] b = Base64.decode(str, Base64.DEFAULT);
            // Input that decodes to zero bytes also gives null, so callers need only test for
            // null.
            return b.length > 0 ? b : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Decodes image bytes; null when there are none or they are no image.
     */
    public static Bitmap Bytes2Bimap(byte[] b) {
        if (b == null || b.length == 0)
            return null;
        // decodeByteArray returns null when the bytes are no image it can read.
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }
}
