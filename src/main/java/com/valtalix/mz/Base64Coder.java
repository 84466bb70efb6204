package com.valtalix.mz;

import android.util.Base64;

/** Base64 in lines of 76 characters, as the private-file keys are stored. */
public class Base64Coder {
    public static String encodeLines(byte[] in) {
        return Base64.encodeToString(in, Base64.DEFAULT);
    }

    public static byte[] decodeLines(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
