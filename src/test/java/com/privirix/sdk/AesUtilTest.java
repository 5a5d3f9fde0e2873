/*
 * Checks AesUtil against an independent AES/CBC/PKCS5Padding cipher built here, with each AesUtil
 * call made through LuaHost.run as Lua would make it.
 */
package com.privirix.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrenix.jiyansdk.unicom.guess.crypto.AesUtil;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class AesUtilTest extends JobTest {
    private static final String KEY = "0123456789abcdef";
    /**
     * Longer than 45 bytes, so its ciphertext exceeds fifteen Base64 groups and encodeBase64 must
     * insert a space.
     */
    private static final String TEXT = "a text longer than forty-five bytes, so that a space is written";

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(), "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    @Test
    public void encryptWritesSpacedBase64UnderAZeroIv() throws Exception {
        String encrypted = (String) LuaHost.run(() -> AesUtil.encrypt(TEXT, KEY));
        assertTrue(encrypted.contains(" "));
        // Spaces are removed before the JDK decoder, which rejects them; the IV is sixteen zero
        // bytes.
        byte[] plain = cipher(Cipher.DECRYPT_MODE, new byte[16]).doFinal(Base64.getDecoder().decode(encrypted.replace(" ", "")));
        assertEquals(TEXT, new String(plain, StandardCharsets.UTF_8));
    }

    @Test
    public void decryptReadsTextEncryptedUnderTheZeroDigitsIv() throws Exception {
        // This IV is the ASCII digit string, not zero bytes, so encrypt and decrypt are checked
        // against different IVs.
        byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, "0000000000000000".getBytes()).doFinal(TEXT.getBytes(StandardCharsets.UTF_8));
        String data = Base64.getEncoder().encodeToString(encrypted);
        assertEquals(TEXT, LuaHost.run(() -> AesUtil.decrypt(data, KEY)));
        // A wrong key yields null instead of an exception.
        assertNull(LuaHost.run(() -> AesUtil.decrypt(data, "fedcba9876543210")));
    }

    @Test
    public void generateKeyGivesSixteenNewHexDigits() throws Exception {
        String key = (String) LuaHost.run(AesUtil::generateKey);
        assertTrue(key.matches("[0-9a-f]{16}"));
        assertNotEquals(key, LuaHost.run(AesUtil::generateKey));
    }
}
