/*
 * Draws a QR code for the given text into a square bitmap and pastes a shrunken copy of the logo
 * over its centre. Dark modules get a fixed opaque colour and light ones get white. High error
 * correction lets the code be read even with its centre covered.
 */
package swin.com.iapp.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 描述：二维码生成
 */
public class QrCodeUtil {

    private static int logoSize = 50;


    /**
     * 中间带logo二维码
     *
     * @param content 二维码的内容
     * @param size    图片尺寸
     * @param logo    中间的logo
     */
    public static Bitmap createQrCode(String content, int size, Bitmap logo) {
        try {
            // The logo's half-width is a tenth of the size; it is stored in the static field, so
            // each call replaces it. For example, size 500 gives 50.
            logoSize = size / 10;
            //配置参数
            Hashtable<EncodeHintType, Object> hashtable = new Hashtable<>();
            hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
            //容错级别
            hashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            //生成二维码矩阵信息
            com.google.zxing.common.BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hashtable);
            Bitmap scaleBitmap = Bitmap.createScaledBitmap(logo, size, size, false);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int halfW = width / 2;
            int halfH = height / 2;
            Matrix logoMatrix = new Matrix();
            // The logo is first stretched to size by size, then scaled by 2*logoSize/size to a
            // square of side 2*logoSize, which is 100 pixels for size 500.
            logoMatrix.setScale(logoSize * 2F / scaleBitmap.getWidth(), logoSize * 2F / scaleBitmap.getHeight());
            scaleBitmap = Bitmap.createBitmap(scaleBitmap, 0, 0, scaleBitmap.getWidth(), scaleBitmap.getHeight(), logoMatrix, false);

            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Both bounds of the logo window are strict. With size 500 and halfW 250, x
                    // runs from 201 to 299 and maps to logo columns 1 to 99, which stay inside the
                    // 100-pixel logo.
                    if (x > halfW - logoSize && x < halfW + logoSize && y > halfH - logoSize && y < halfH + logoSize) { //该位置用于存放图片信息
                        //记录图片每个像素信息
                        pixels[y * width + x] = scaleBitmap.getPixel(x - halfW + logoSize, y - halfH + logoSize);
                    } else {
                        if (matrix.get(x, y)) {
                            pixels[y * size + x] = 0xff37b19e;
                        } else {
                            pixels[y * size + x] = Color.WHITE;
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

}
