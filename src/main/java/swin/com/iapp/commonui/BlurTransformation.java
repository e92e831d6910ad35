package swin.com.iapp.commonui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.renderscript.RSRuntimeException;
import android.support.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import jp.wasabeef.glide.transformations.internal.FastBlur;
import jp.wasabeef.glide.transformations.internal.RSBlur;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that scales the image down and blurs it.
 */
public class BlurTransformation extends BitmapTransformation {

    private Context context;
    private static int MAX_RADIUS = 25;
    private static int DEFAULT_SAMPLE_SIZE = 1;
    private static String charsetName = "UTF-8";
    private static Charset charset = Charset.forName(charsetName);
    private BitmapPool bitmapPool;
    private int radius;
    private int sampleSize;

    /**
     * Instantiates a new Blur transformation.
     *
     * @param context    the context
     * @param radius     the radius for the blur
     * @param sampleSize the sample size for scaling the bitmap before blur. Higher value increases
     *                   performance but more degraded quality.
     */
    public BlurTransformation(Context context, int radius,int sampleSize) {
        this(context, Glide.get(context).getBitmapPool(), radius,sampleSize);
    }

    /**
     * Instantiates a new Blur transformation.
     *
     * @param context    the context
     * @param pool       the pool
     * @param radius     the radius for the blur
     * @param sampleSize the sample size for scaling the bitmap before blur. Higher value increases
     *                   performance but more degraded quality.
     */
    public BlurTransformation(Context context, BitmapPool pool,
                              int radius,int sampleSize) {
        // Keeps the application context, so an Activity passed in is not held by this
        // transformation.
        this.context = context.getApplicationContext();
        this.bitmapPool = pool;
        this.radius = radius;
        this.sampleSize = sampleSize;
    }

    /**
     * Shrinks by sampleSize before blurring. For example, 400x300 with sampleSize 4 gives a
     * 100x75 bitmap, and the 1/4 scale lets the full-size source be drawn into it at 0,0.
     * sampleSize must be at least 1, since 0 throws ArithmeticException. It must also not exceed
     * either side, or a zero dimension makes createBitmap throw. outWidth and outHeight don't
     * affect the result.
     */
    @Override
    protected Bitmap transform(@NonNull BitmapPool pool,
                               @NonNull Bitmap toTransform,
                               int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int scaledWidth = width / sampleSize;
        int scaledHeight = height / sampleSize;

        Bitmap bitmap = bitmapPool.get(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        // If the pool call returns null, a new ARGB_8888 bitmap of the same scaled size is used.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1 / (float) sampleSize, 1 / (float) sampleSize);
        Paint paint = new Paint();
        // Filtering smooths the downscaled draw.
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(toTransform, 0, 0, paint);

        Bitmap blurBitmap;
        // The first routine is only tried from API 18. An RSRuntimeException there, or an older
        // device, falls back to the second routine with the same bitmap and radius.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                blurBitmap = RSBlur.blur(context, bitmap, radius);
            } catch (RSRuntimeException e) {
                blurBitmap = FastBlur.blur(bitmap, radius, true);
            }
        } else {
            blurBitmap = FastBlur.blur(bitmap, radius, true);
        }
        return blurBitmap;
    }

    /**
     * Instances with the same radius and sample size compare equal, have the same hash and write
     * the same bytes to the digest, so each pair of settings has its own cache identity.
     */
    private static final String ID = "com.example.glidetest.YmBlurTransformation";

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampleSize * 10;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).sampleSize == sampleSize;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius + sampleSize).getBytes(charset));
    }
}
