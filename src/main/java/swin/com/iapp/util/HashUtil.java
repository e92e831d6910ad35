/*
 * Turns a string into its MD5 digest written as 32 lowercase hex characters, encoding the text as
 * UTF-8 first so the same string always gives the same result.
 */
package swin.com.iapp.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串的 MD5 摘要（32 位小写十六进制），用作上传文件名
 */
public class HashUtil {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into 0–255, so -1 prints as ff; %02x
                // pads 0x0a to 0a, keeping every byte at two characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Rewrapped as unchecked so callers need not handle NoSuchAlgorithmException.
            throw new IllegalStateException(e);
        }
    }
}
