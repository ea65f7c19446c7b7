package com.welnemex.sdk.core.util;

import com.ixbevia.tools.algorithm.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encoding of the guest uid kept in the uid file and the QR picture: UTF-8 text as standard
 * Base64 (ASCII, one line), so decrypt_base64(encrypt_base64(s)) gives back s exactly.
 */
public class ProtectionUtil {

    public ProtectionUtil() {
    }

    public String encrypt_base64(String plain) {
        // null encodes to "", which decodes back to "", so null and empty cannot be told apart
        // after a round trip.
        if (plain == null) {
            return "";
        }
        return Base64.encode(plain.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 空值或无法解码时返回 ""
     */
    public String decrypt_base64(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return "";
        }
        try {
            // trim drops line breaks left over from reading the uid file.
            return new String(Base64.decode(encoded.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
