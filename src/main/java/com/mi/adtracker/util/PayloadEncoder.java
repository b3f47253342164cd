package com.mi.adtracker.util;

import android.util.Base64;

/**
 * Encodes the payload's bytes as text for sending (Base64, one line).
 */
public class PayloadEncoder {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
