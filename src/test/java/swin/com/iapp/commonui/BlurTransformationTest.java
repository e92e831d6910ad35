/*
 * Loads one bundled image through Glide into two image views, each with a BlurTransformation of a
 * different radius and sample size, and compares the widths of the bitmaps that arrive. blurred
 * starts the request and then pumps the main looper until the view holds a drawable. Glide
 * finishes loading away from the test's thread and hands the result to the view on the main
 * thread.
 */
package swin.com.iapp.commonui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import swin.com.iapp.R;

/** The blurred backgrounds: one image blurred with two settings is shown with each. */
@RunWith(RobolectricTestRunner.class)
public class BlurTransformationTest {

    private static Bitmap blurred(AppCompatActivity activity, ImageView view, int radius, int sampleSize) throws Exception {
        Glide.with(activity).load(R.mipmap.ic_blur_default)
                .apply(RequestOptions.bitmapTransform(new BlurTransformation(activity, radius, sampleSize))).into(view);
        // At most 200 rounds of 20 ms, about four seconds; if nothing arrives by then, the cast
        // and getBitmap below fail the test.
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void theDefaultImageBlurredTwoWaysShowsEach() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        ImageView works = new ImageView(activity);
        ImageView profile = new ImageView(activity);
        // Fixed 96-pixel sizes give Glide a target size to wait for, and setContentView attaches
        // the views so they get laid out.
        screen.addView(works, 96, 96);
        screen.addView(profile, 96, 96);
        activity.setContentView(screen);
        Bitmap quarter = blurred(activity, works, 25, 4);
        Bitmap third = blurred(activity, profile, 20, 3);
        // Only the order of the widths is checked, and the message prints both: sample size 3 must
        // yield a wider bitmap than sample size 4.
        assertTrue(quarter.getWidth() + " " + third.getWidth(), third.getWidth() > quarter.getWidth());
    }
}
