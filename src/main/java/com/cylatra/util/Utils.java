/*
 * Static helpers that compute an MD5 hex digest of a string and look up a string resource.
 */
package com.cylatra.util;

import android.content.Context;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * Returns a 32-character lowercase hex digest. Null or empty input, or a missing MD5 provider,
     * yields an empty string.
     */
    public static String md5(String msg) {

        String digest = "";

        if (TextUtils.isEmpty(msg))
            return digest;

        try {
          MessageDigest   mDigest = MessageDigest.getInstance("MD5");
          // getBytes() uses the platform default charset, so non-ASCII input hashes according to
          // that encoding.
          byte[]     data = mDigest.digest(msg.getBytes());
            for (int i = 0, size = data.length; i < size; i++) {
                String hex = Integer.toHexString(0xFF & data[i]);
                // Pads single-digit values, so byte 0x0A becomes "0a" and each byte always adds
                // two characters.
                if (hex.length() == 1) {
                    hex = "0" + hex;
                }
                digest += hex;
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return digest;
    }

    public static String getString(Context context,int resID)
    {
       return context.getResources().getString(resID);
    }
}
