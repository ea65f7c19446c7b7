/*
 * Decodes an existing image file into a Bitmap; BitmapFactory.decodeFile also returns null when
 * the file cannot be decoded.
 */
package com.ixbevia.tools.res;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 图片文件
 */
public class BitmapUtils {

    /**
     * 文件为 null 或不存在时返回 null
     */
    public static Bitmap fileToBitmap(File file) {
        if (file == null || !file.exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }
}
