/*
 * Encrypts UTF-8 text with AES/CBC/PKCS5Padding and returns Base64 text. It also decrypts Base64
 * input into a string with the same cipher settings, and makes random 16-character keys from a
 * UUID. encrypt passes its cipher output to encodeBase64, while decrypt uses Base64Decoder for the
 * reverse step. Keys are used as their raw bytes, so a generateKey result gives an AES-128 key.
 */
package com.ixrenix.jiyansdk.unicom.guess.crypto;

import android.text.TextUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtil {

    private final static char[] BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	private static byte[] IV = "0000000000000000".getBytes();
	
    /**
     * 加密
     */
    public static String encrypt(String data, String key) {
    	try {
    		// The key must come to 16, 24 or 32 bytes; any other length fails in init, and the
    		// catch below turns that into a null return.
    		SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(), "AES");
    		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    		// The IV is a zero-filled array of the block size, so the same data and key always
    		// give the same ciphertext.
    		cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
    		byte[] bytesRawData = cipher.doFinal(data.getBytes("UTF-8"));
    		return encodeBase64(bytesRawData);
	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    }
	    
	    return null;
    }
    
    /**
    * Translates the specified byte array into Base64 string,
    * inserting a space after every 15 groups of four characters.
    *
    * @param buf the byte array (not null)
    * @return the translated Base64 string (not null)
    */
    private static String encodeBase64(byte[] buf) {
       int size = buf.length;
       StringBuffer buffer = new StringBuffer(size * 3 / 2);
       int i = 0;
       int count = 0;
       // Takes full 3-byte groups, leaving 0, 1 or 2 bytes for the cases below; an empty array
       // skips everything and yields an empty string.
       while (i < size - 2) {
           // Master process
           int b0 = buf[i++] & 0xff;
           int b1 = buf[i++] & 0xff;
           int b2 = buf[i++] & 0xff;
           int mask = 0x3F;
           // For bytes 0x4D 0x61 0x6E: 0x4D>>2 = 19 gives 'T', (0x4D0|0x6)&0x3F = 22 gives 'W',
           // (0x184|0x1)&0x3F = 5 gives 'F', and 0x6E&0x3F = 46 gives 'u'.
           buffer.append(BASE64_ALPHABET[(b0 >> 2) & mask]);
           buffer.append(BASE64_ALPHABET[((b0 << 4) | ((b1 & 0xFF) >> 4)) & mask]);
           buffer.append(BASE64_ALPHABET[((b1 << 2) | ((b2 & 0xFF) >> 6)) & mask]);
           buffer.append(BASE64_ALPHABET[b2 & mask]);
           // The 15th group sees count 14, so a space follows every 60 characters; a 45-byte input
           // therefore ends with a trailing space.
           if (count++ >= 14) {
               buffer.append(" ");
               count = 0;
           }
       }
       if (i == size - 2) {
           // Special case with 2 bytes left
           int b0 = buf[i++] & 0xff;
           int b1 = buf[i++] & 0xff;
           int mask = 0x3F;
           buffer.append(BASE64_ALPHABET[(b0 >> 2) & mask]);
           buffer.append(BASE64_ALPHABET[((b0 << 4) | ((b1 & 0xFF) >> 4)) & mask]);
           buffer.append(BASE64_ALPHABET[(b1 << 2) & mask]);
           buffer.append("=");
       } else if (i == size - 1) {
           // Special case with 1 byte left
           int b0 = buf[i++] & 0xff;
           int mask = 0x3F;
           buffer.append(BASE64_ALPHABET[(b0 >> 2) & mask]);
           buffer.append(BASE64_ALPHABET[(b0 << 4) & mask]);
           buffer.append("==");
       }
       return buffer.toString();
    }
    
    /**
     * 根据随机UUID生成密钥（最多16位）
     */
    public static String generateKey() {
    	String pwd = "";
    	try {
    		String uuid = UUID.randomUUID().toString();
    		if (!TextUtils.isEmpty(uuid)) {
    			// The 36 UUID characters minus 4 hyphens leave 32 hex digits, of which the first
    			// 16 are kept.
    			pwd = uuid.replace("-", "");
    			if (pwd.length() >= 16) {
    				pwd = pwd.substring(0, 16);
    			}
    		}
       	 } catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return pwd;
	}

    /**
     * 解密
     */
    public static String decrypt(String data, String key) {
    	try {
             IvParameterSpec iv = new IvParameterSpec(IV);
             // Only the listed exceptions are caught, so a null key throws NullPointerException to
             // the caller.
             SecretKeySpec skeySpec = new SecretKeySpec(key.getBytes(),"AES");
             Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] original = cipher.doFinal(Base64Decoder.decode(data));
            return new String(original);
         } catch (NoSuchAlgorithmException e) {
             e.printStackTrace();
         } catch (NoSuchPaddingException e) {
            e.printStackTrace();
         } catch (InvalidKeyException e) {
            e.printStackTrace();
         } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
         } catch (BadPaddingException e) {
             e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
       return null;
    }
}
