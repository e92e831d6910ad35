/*
 * Hashes the installed package file of swin.com.iapp with SHA-1 and returns the digest as
 * uppercase hex. getApkPath finds that file through PackageManager. If the package is missing,
 * getApkPath returns an empty path, opening the stream then throws, and the catch leaves the
 * initial return value in place.
 */
package swin.com.iapp.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * 计算Apk文件的SHA-1值
 */
public class ApkSha1Util {

    public static String computeApkSha1(Context context) {
        String apkPath = getApkPath(context);
        String sha1 = "d";
        FileInputStream fis = null;
        try {
            MessageDigest msgDigest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[1024];
            int length;
            fis = new FileInputStream(new File(apkPath));
            // Reads 1024-byte chunks until read returns -1 at end of file, and feeds only the
            // bytes actually read into the digest.
            while ((length = fis.read(buffer)) > 0) {
                msgDigest.update(buffer, 0, length);
            }
            byte[] digest = msgDigest.digest();
            BigInteger bigInt = new BigInteger(1, digest);
            // Passing signum 1 to BigInteger makes it treat the digest as positive. toString(16)
            // drops leading zero digits, so the hex text can be shorter than 40 characters.
            sha1 = bigInt.toString(16);
            sha1 = sha1.toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != fis) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sha1;
    }

    private static String getApkPath(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("swin.com.iapp", PackageManager.GET_META_DATA);
            return packageInfo.applicationInfo.publicSourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

}
