/*
 * Hashes text with MD5 over its UTF-8 bytes and returns the digest as 32 lowercase hex characters,
 * using toHex for each byte. Null or empty text gives null.
 */
package com.ixtafen.ad.core;

import androidx.annotation.Nullable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class Md5Util {

    public static String toHex(int i) {
        // Masking keeps only the low 8 bits, so 10 becomes "a" and is then padded to "0a".
        String s = Integer.toHexString(i & 0xFF);
        return s.length() < 2 ? "0" + s : s;
    }

    @Nullable
    public static String md5Hex(@Nullable String text) {
        try {
            if (text != null && !text.isEmpty()) {
                MessageDigest md2 = MessageDigest.getInstance("MD5");
                byte[] utfBytes = text.getBytes(StandardCharsets.UTF_8);
                md2.update(utfBytes);
                byte[] digestBytes = md2.digest();
                StringBuilder sb = new StringBuilder();
                for (byte digestByte : digestBytes) {
                    // Maps a signed byte into 0–255; for example -1 becomes 255 and prints as
                    // "ff".
                    int digestByteInt = digestByte < 0 ? digestByte + 256 : digestByte;
                    // toHex already pads to two digits
                    sb.append(toHex(digestByteInt));
                }
                return sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }
}
