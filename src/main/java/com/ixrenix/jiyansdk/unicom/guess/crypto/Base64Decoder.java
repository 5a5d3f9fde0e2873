/*
 * Decodes Base64 with the JDK's standard decoder after deleting all white space, so spaced and
 * unbroken text give the same bytes.
 */
package com.ixrenix.jiyansdk.unicom.guess.crypto;

import java.util.Base64;

public final class Base64Decoder {
    /**
     * Decodes standard Base64. White space is skipped, so the text that AesUtil.encodeBase64
     * writes, with a space after every fifteen groups, decodes as well as plain text.
     */
    public static byte[] decode(String data) {
        return Base64.getDecoder().decode(data.replaceAll("\\s", ""));
    }
}
