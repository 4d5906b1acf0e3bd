/*
 * AES in CBC mode with PKCS5 padding over UTF-8 text, keyed by the UTF-8 bytes of a string, so the
 * key must be 16, 24 or 32 bytes long for the cipher to accept it. encrypt puts a fresh 16-byte IV
 * from generateIv in front of the ciphertext and Base64-encodes the whole, and decrypt splits that
 * layout apart again. Both return "" on any failure instead of throwing.
 */
package com.dm.sdk.util;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    // input is Base64 of the 16-byte IV followed by the ciphertext
    public static String decrypt(String keyStr, String dataStr) {
        try {
            byte[] key = keyStr.getBytes("UTF-8");
            byte[] data = Base64.decode(dataStr, Base64.DEFAULT);
            // Input that decodes to fewer than 16 bytes makes this length negative, which throws
            // and yields "".
            byte[] realData = new byte[data.length - 16];
            System.arraycopy(data, 16, realData, 0, data.length - 16);
            byte[] ivData = new byte[16];
            System.arraycopy(data, 0, ivData, 0, 16);

            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(ivData);

            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decrypted = cipher.doFinal(realData);

            return new String(decrypted, "UTF-8");
        } catch (Exception ex) {
            return "";
        }
    }

    public static byte[] generateIv() {
        try {
            byte[] text = "01234567890abcdefghiglmnopqrstuvwxyzABCDEFGHIGKLMNOPQRSTUVWXYZ".getBytes("UTF-8");
            byte[] iv = new byte[16];
            SecureRandom random = new SecureRandom();

            for (int j = 0; j < 16; j++) {
                // Each IV byte is a byte of the string above, with each index picked with equal
                // chance by SecureRandom.
                iv[j] = text[random.nextInt(text.length)];
            }
            return iv;
        } catch (Exception ex) {
            return null;
        }
    }

    public static String encrypt(String keyStr, String data) {
        try {
            byte[] key = keyStr.getBytes("UTF-8");
            byte[] realData = data.getBytes("UTF-8");
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

            byte[] iv = generateIv();
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(realData);

            // Layout is the IV in bytes 0 to 15 and the ciphertext after it; e.g. a 5-byte
            // plaintext pads to one 16-byte block, giving 32 bytes before Base64.
            byte[] ivAndEncrypted = new byte[encrypted.length + iv.length];
            System.arraycopy(iv, 0, ivAndEncrypted, 0, iv.length);
            System.arraycopy(encrypted, 0, ivAndEncrypted, iv.length, encrypted.length);

            // DEFAULT may add line breaks to the text.
            return new String(Base64.encode(ivAndEncrypted, Base64.DEFAULT));
        } catch (Exception ex) {
            return "";
        }
    }
}
