package com.selrabex.colorpaper.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.util.Arrays;

public class AaidTools {
    private static final String[] HEX_CHARACTER_TABLE = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F"};
    /**
     * Indexed by character code; any slot the static block does not set stays 0, so a non-hex
     * character decodes as the digit 0.
     */
    private static final int[] HEX_VALUE_TABLE = new int[256];
    
    static {
        Arrays.fill(HEX_VALUE_TABLE, 0);
        int length = HEX_CHARACTER_TABLE.length;
        for(int i=0;i<length;i++) {
            HEX_VALUE_TABLE[HEX_CHARACTER_TABLE[i].charAt(0)] = i;
            // Both cases are filled, so 'a' and 'A' both map to 10.
            HEX_VALUE_TABLE[HEX_CHARACTER_TABLE[i].toLowerCase().charAt(0)] = i;
        }
    }
    public static String generateObfuscatedAccountId(String aaid) {
        if(!TextUtils.isEmpty(aaid)) {
            // For "0a-1b" the dashes go, "0a1b" becomes bytes {0x0A, 0x1B}, and the result is "A:"
            // plus their unpadded Base64; null or empty input returns null.
            return "A:"+ Base64.encodeToString(hexString2bytes(aaid.replace("-", "")),Base64.NO_WRAP|Base64.NO_PADDING);
        }
        return null;
    }
    public static byte[] hexString2bytes(String hexString) {
        int len = (hexString == null) ? 0 : hexString.length();
        if (len == 0) {
            return new byte[0];
        }
        // An odd-length string gets a trailing 0, so "abc" decodes as "abc0", giving bytes 0xAB
        // and 0xC0.
        if(len % 2 != 0) {
            hexString += "0";
            len++;
        }
        byte[] bytes = new byte[len / 2];
        for(int i=0;i<len;i+=2) {
            char c0 = hexString.charAt(i);
            char c1 = hexString.charAt(i + 1);
            // The first char gives the high nibble and the second the low one; a char code above
            // 255 is outside the table and throws ArrayIndexOutOfBoundsException.
            bytes[i / 2] = (byte) ((HEX_VALUE_TABLE[c0] << 4) | HEX_VALUE_TABLE[c1]);
        }
        return bytes;
    }
}
