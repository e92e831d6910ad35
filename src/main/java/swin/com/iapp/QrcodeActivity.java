/*
 * Shows a share URL as a QR code with the app icon in its centre. start() puts the URL into the
 * "url" extra, and onCreate reads it back, sizes the code to 240 dp in pixels and sets the image
 * built by QrCodeUtil.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.util.QrCodeUtil;

/**
 * 邀请名片：分享链接的二维码，中间是应用图标
 */
public class QrcodeActivity extends BaseActivity {

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, QrcodeActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        TitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle("邀请名片");
        ImageView qrcodeView = findViewById(R.id.iv_qrcode);
        // Converts 240 dp to pixels, so on a density-3 screen the code is 720 px square.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        Bitmap logo = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        qrcodeView.setImageBitmap(QrCodeUtil.createQrCode(getIntent().getStringExtra("url"), size, logo));
    }
}
