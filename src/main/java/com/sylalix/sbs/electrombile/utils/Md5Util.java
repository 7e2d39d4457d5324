/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package com.sylalix.sbs.electrombile.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 生产md5的工具类
 *
 */
public class Md5Util {
    public static String EncryptMD5(String ming) {
        String encryptedName = null;
        try {
            MessageDigest messagedigest = MessageDigest.getInstance("MD5");
            // ming must be non-null. Its bytes come from the platform default charset, so
            // non-ASCII text hashes according to that charset.
            byte[] digesta = messagedigest.digest(ming.getBytes());
            String temp = "";
            for (int n = 0; n < digesta.length; n++) {
                // Masking turns a negative byte such as -1 into 255, so toHexString gives "ff"
                // rather than "ffffffff".
                int v = digesta[n] & 0xFF;
                String s = Integer.toHexString(v);
                // Values below 16 get a leading zero: 10 gives "a" and is stored as "0a", keeping
                // two characters per byte.
                if (s.length() == 1) {
                    temp += "0" + s;
                } else
                    temp += s;
            }
            encryptedName = temp;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Null only when no MD5 provider is available.
        return encryptedName;
    }
}
