/*
 * Holds the WeChat ids and Unity callback names as static fields shared with MainActivity, and
 * turns a Bitmap into PNG bytes for share thumbnails.
 */
package com.zenvinex.zjad;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXUtil {

    public static final int PERMISSIONS_REQUEST_STORAGE = 1;    // 增加权限请求参数

    public static String APP_ID;
    public static String OPEN_ID;
    public static String UNITY_OBJ;
    public static String SUCCESS_CALLBACK;
    public static String FAILED_CALLBACK;

    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG ignores the quality value; the bitmap is recycled only after compression, so a
        // caller passing true must not reuse it.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
