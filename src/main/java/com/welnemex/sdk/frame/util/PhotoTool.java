/*
 * Stores, finds, reads and deletes images in the shared MediaStore image collection, matching rows
 * by display name. Every lookup goes through findPhoto, which turns the first row with that name
 * into a content URI. Saving inserts a new row and writes PNG bytes into it. Errors inside the
 * resolver calls are logged and reported as false or null instead of being thrown.
 */
package com.welnemex.sdk.frame.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.ixbevia.tools.io.StreamUtils;
import com.ixbevia.tools.log.BlackLog;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 共享相册中的图片, 按显示名称 (文件名) 存取; 用于 Android 10 (API 29) 及以上
 */
public class PhotoTool {

    private static final String TAG = "PhotoTool";

    private static final Uri IMAGES_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    /**
     * The name is bound through a ? argument, so quotes or other SQL characters in a file name
     * cannot change the query.
     */
    private static final String SELECTION = MediaStore.Images.Media.DISPLAY_NAME + "=?";

    public static boolean existPhoto(Context context, String fileName) {
        return findPhoto(context, fileName) != null;
    }

    /**
     * 以 PNG 保存到 Pictures 目录
     */
    public static boolean saveMidea(Context context, Bitmap bitmap, String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        OutputStream out = null;
        try {
            // Inserting first yields the URI that the bytes are written to; a null result means
            // the provider refused the row.
            Uri uri = context.getContentResolver().insert(IMAGES_URI, values);
            if (uri == null) {
                return false;
            }
            out = context.getContentResolver().openOutputStream(uri);
            // Quality is ignored for lossless PNG; the return value is compress's own success
            // flag.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "saveMidea -> " + e);
            return false;
        } finally {
            StreamUtils.closeStream(out);
        }
    }

    public static Bitmap getPhotoBitmap(Context context, String fileName) {
        Uri uri = findPhoto(context, fileName);
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream returns null, not an exception, when the bytes are not a decodable
            // image.
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "getPhotoBitmap -> " + e);
            return null;
        } finally {
            StreamUtils.closeStream(in);
        }
    }

    public static boolean deletePhoto(Context context, String fileName) {
        try {
            // Deletes every row with this name, so duplicates all go at once; the result is true
            // when at least one row was removed.
            return context.getContentResolver().delete(IMAGES_URI, SELECTION, new String[]{fileName}) > 0;
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "deletePhoto -> " + e);
            return false;
        }
    }

    private static Uri findPhoto(Context context, String fileName) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            // Only _ID is projected. With a null sort order and several matches, the provider
            // decides which row moveToFirst lands on.
            cursor = resolver.query(IMAGES_URI, new String[]{MediaStore.Images.Media._ID}, SELECTION, new String[]{fileName}, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Example: _ID 42 gives the collection URI with /42 appended.
                return ContentUris.withAppendedId(IMAGES_URI, cursor.getLong(0));
            }
        } catch (Exception e) {
            BlackLog.showLogE(TAG, "findPhoto -> " + e);
        } finally {
            StreamUtils.closeStream(cursor);
        }
        return null;
    }
}
