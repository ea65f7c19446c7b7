package com.ixbevia.tools.res;

import android.content.Context;
import android.net.Uri;

import com.ixbevia.tools.io.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * raw 资源
 */
public class RawUtils {

    /**
     * 把 raw 资源复制到缓存目录下的 fileName, 返回该文件的 file:// 地址
     */
    public static String getRawCacheUri(Context context, int rawResId, String fileName) {
        // An existing file of that name is overwritten, because FileOutputStream truncates it.
        File file = new File(context.getCacheDir(), fileName);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getResources().openRawResource(rawResId);
            out = new FileOutputStream(file);
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeStream(in);
            StreamUtils.closeStream(out);
        }
        // Failures are only printed, and the URI is returned either way, so callers get the path
        // whether or not the copy completed.
        return Uri.fromFile(file).toString();
    }
}
