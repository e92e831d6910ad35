/*
 * Checks the invite card end to end. After sign-in, InviteActivity's card button opens
 * QrcodeActivity, and the bitmap in iv_qrcode is decoded with ZXing. The decoded text must be a
 * share link on the running server. Native graphics mode makes the bitmap hold real pixels that
 * can be read back.
 */
package swin.com.iapp;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import swin.com.iapp.server.BackendServer;

/** The invite screen's "invite card" shows the user's share link as a QR code that reads back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeActivityTest {

    @Test
    public void inviteCardShowsTheShareLinkAsAQrCode() throws Exception {
        BackendServer server = AppHost.boot();
        AppConfig.launchToken = "test";
        TestAccount.signIn(server, "dev-qrcode", "13900000062");
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        AppHost.settle();
        invite.findViewById(R.id.btn_invite_card).performClick();
        QrcodeActivity card = AppHost.next(invite);

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        // The pixels are copied with a stride equal to the width, giving one ARGB int per pixel in
        // the row order RGBLuminanceSource reads.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // PURE_BARCODE tells the reader the image holds only the code, unrotated, so it decodes it
        // directly instead of searching for it.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The decoded text is the failure message, so a wrong link shows what was encoded.
        assertTrue(text, text.startsWith(server.base + "/share/invite?code="));
    }
}
