package com.dalrozo.vj.utils;

import android.util.Base64;

/**
 * Turns the cipher's bytes into the text of a request's msg parameter (Base64, one line).
 */
public class Codec {
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
