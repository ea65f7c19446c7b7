/*
 * Reads and writes UTF-8 text files by name in the app's private files directory and deletes them.
 * The package-level write and read helpers take any File and create missing parent folders before
 * writing. Both log I/O errors and report them as false or "" instead of throwing.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;

import com.ixbevia.tools.log.BlackLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Small text files in the app's private files directory. SdCardFileControl uses the same read and
 * write helpers for its external directory.
 */
public class AppFileControl {
    private static final String TAG = "AppFileControl";

    public static boolean saveContent(Context ctx, String fileName, String content) {
        return writeText(new File(ctx.getFilesDir(), fileName), content);
    }

    /**
     * 文件不存在时返回 ""
     */
    public static String getContent(Context ctx, String fileName) {
        return readText(new File(ctx.getFilesDir(), fileName));
    }

    /**
     * 文件已不存在也算清除成功
     */
    public static boolean clearContent(Context ctx, String fileName) {
        File file = new File(ctx.getFilesDir(), fileName);
        // delete runs only when the file exists, and its result becomes the return value.
        return !file.exists() || file.delete();
    }

    static boolean writeText(File file, String content) {
        File parent = file.getParentFile();
        // Creating parents lets a name with folders, such as "cache/a.txt", be written in one
        // call; if mkdirs fails, opening the stream below fails and false is returned.
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // FileOutputStream replaces the whole file rather than appending to it.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            BlackLog.showLogE(TAG, "writeText -> " + file.getAbsolutePath() + " " + e);
            return false;
        }
    }

    static String readText(File file) {
        if (!file.exists()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks until read returns -1 and decodes once at the end, so a
            // multibyte character split across chunks stays intact.
            byte[] bytes = new byte[1024];
            int len;
            while ((len = in.read(bytes)) != -1) {
                buffer.write(bytes, 0, len);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            BlackLog.showLogE(TAG, "readText -> " + file.getAbsolutePath() + " " + e);
            // A read error looks the same as a missing file to callers.
            return "";
        }
    }
}
