/*
 * Encrypts text with AES in CBC mode with PKCS5 padding and returns it as Base64, and decrypt
 * undoes those steps in reverse order. Both build the key from the raw bytes of the key string and
 * use the same constant 16-byte IV, which a round trip depends on. Any failure is printed and
 * turned into a null return, for example a key that is not 16, 24 or 32 bytes long.
 */
package swin.com.iapp.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    // 加密
    public static String encrypt(String key, String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec("1234567812345678".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] encrypted = cipher.doFinal(content.getBytes());
            // Base64.DEFAULT wraps long output into lines and ends it with a newline; decrypt
            // decodes with the same flag, which accepts that layout.
            return android.util.Base64.encodeToString(encrypted, android.util.Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 解密
    public static String decrypt(String key, String content) {
        try {
            byte[] encrypted = android.util.Base64.decode(content.getBytes(), android.util.Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec("1234567812345678".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
