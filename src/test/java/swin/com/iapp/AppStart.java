package swin.com.iapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.AlertDialog;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): runs the app from the manifest's launcher intent with the backend
 * stand-in, takes the first-run dialog's "agree", waits for the main screen, prints its visible
 * texts and writes target/start.png. Not part of the test suite (its name matches no test pattern).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.boot();
        Activity splash = AppHost.start(AppHost.launcherIntent());
        AppHost.settle();
        Dialog privacy = ShadowDialog.getLatestDialog();
        System.out.println("== " + splash.getClass().getSimpleName() + ": "
                + AppHost.visibleTexts(privacy.getWindow().getDecorView()));
        ((AlertDialog) privacy).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        Activity main = AppHost.next(splash);
        AppHost.settle();
        Dialog top = ShadowDialog.getLatestDialog();
        View screen = main.getWindow().getDecorView();
        System.out.println("== " + main.getClass().getSimpleName() + ": " + AppHost.visibleTexts(screen));
        if (top != null && top != privacy && top.isShowing()) {
            System.out.println("== dialog: " + AppHost.visibleTexts(top.getWindow().getDecorView()));
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }
}
