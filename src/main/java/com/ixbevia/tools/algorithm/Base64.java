/*
 * Thin wrappers over the basic java.util.Base64 encoder and decoder; decode throws
 * IllegalArgumentException on text that is not valid Base64.
 */
package com.ixbevia.tools.algorithm;

/**
 * 标准 Base64 (不换行)
 */
public class Base64 {

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getDecoder().decode(data);
    }
}
