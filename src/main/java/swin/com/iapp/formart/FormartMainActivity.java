/*
 * Main menu of the format tools. Its three tiles open the transform, audio-extraction and cut
 * screens. On creation it asks for external storage read and write permissions and creates the
 * app's asset directories once they are granted.
 */
package swin.com.iapp.formart;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import swin.com.iapp.R;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.permission.PermissionRequest;
import swin.com.iapp.permission.PermissionRequestImpl;
import swin.com.iapp.util.FileUtils;

public class FormartMainActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout transformLayout;
    private LinearLayout drawLayout;
    private LinearLayout cutLayout;
    private TextView versionText;

    public static void start(Context context) {

        context.startActivity(new Intent(context, FormartMainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formart_main);
        findViews();
        setClickListeners();
        // The permission request runs on every creation. Views and listeners are set up first, so
        // the menu works while the request is pending.
        requestPermissions();
    }

    @Override
    protected void onResume() {

        // Adds nothing to the base class's behaviour.
        super.onResume();
    }

    private void findViews() {

        transformLayout = findViewById(R.id.ll_transform);
        drawLayout = findViewById(R.id.ll_draw);
        cutLayout = findViewById(R.id.ll_cut);
        versionText = findViewById(R.id.tv_version);
    }

    private void setClickListeners() {
        transformLayout.setOnClickListener(this);
        drawLayout.setOnClickListener(this);
        cutLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_transform:
                TransformActivity.start(this);
                break;
            case R.id.ll_draw:
                DrawVoiceActivity.start(this);
                break;
            case R.id.ll_cut:
                // The cut screen is started through launch, while the other two screens use start.
                CutVoiceActivity.launch(this);
                break;
        }
    }

    private void requestPermissions() {

        // Request code 321 identifies this request in the permission callback.
        PermissionRequestImpl.ofActivity(this)
                .setRequestCode(321)
                .setPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .setCallback(new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode, String... permissions) {
                        // The asset directories are created only on grant, so they are not made
                        // here when access is denied.
                        FileUtils.createAssetDirs(context);
                    }

                    @Override
                    public void onDenied(int requestCode, String... permissions) {}
                })
                .request();
    }
}
