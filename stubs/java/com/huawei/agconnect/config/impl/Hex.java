// Stand-in for the Huawei AppGallery Connect config's Hex helper (no registry serves the SDK):
// bytes to lower-case hexadecimal text.
package com.huawei.agconnect.config.impl;

public final class Hex {
    private Hex() {
    }

    public static String encodeHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
