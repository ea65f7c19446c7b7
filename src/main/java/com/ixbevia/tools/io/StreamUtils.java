/*
 * Closes a stream quietly, so callers can use it in finally blocks without null checks or a nested
 * try.
 */
package com.ixbevia.tools.io;

import java.io.Closeable;

/**
 * 流操作
 */
public class StreamUtils {

    /**
     * 关闭流, 忽略 null 与异常
     */
    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
