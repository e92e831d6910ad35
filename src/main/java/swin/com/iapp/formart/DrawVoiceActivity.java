/*
 * Lets the user choose an MP4 video, either from the system video picker or from
 * FormartImportVoiceActivity opened on the QQ or camera folder, and extracts its audio track to an
 * .aac file with FFmpeg. Both ways of choosing write selectedPath and selectedFolderName in
 * onActivityResult. The submit button reads these fields, builds an output path in the extract
 * group directory and runs the extraction command. Its callback drives the loading dialog and
 * clears the selection when the run completes. On creation the activity also posts an encrypted
 * request and passes one decrypted field of the reply to handleVoiceType from the base class.
 */
package swin.com.iapp.formart;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import swin.com.iapp.AppConfig;
import swin.com.iapp.BaseVoiceActivity;
import swin.com.iapp.R;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.CollectPathBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.permission.PermissionRequestImpl;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class DrawVoiceActivity extends BaseVoiceActivity implements View.OnClickListener {

    private TextView importPathText;
    private TextView importQqText;
    private TextView importDouyinText;
    private TextView voiceNameText;
    private Button submitButton;
    private LoadingDialog progressDialog;

    /**
     * Both fields stay empty until a file is chosen, and submit reads an empty selectedPath as
     * nothing chosen. selectedFolderName holds the bare file name with its extension, which the
     * output name is cut from.
     */
    private String selectedPath = "";
    private String selectedFolderName = "";

    public static void start(Context context) {

        context.startActivity(new Intent(context, DrawVoiceActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawvoice);
        // initViews binds the views, so it has to run before setClickListeners. Otherwise
        // that call would use null fields.
        initViews();
        setClickListeners();
        // Runs once per creation, independent of any selection; its reply only reaches
        // handleVoiceType.
        fetchCollectPath();
    }

    private void initViews() {

        importPathText = findViewById(R.id.tv_import_path);
        importDouyinText = findViewById(R.id.tv_import_douyin);
        importQqText = findViewById(R.id.tv_import_qq);
        voiceNameText = findViewById(R.id.tv_voice_name);
        submitButton = findViewById(R.id.btn_submit);

    }


    private void setClickListeners() {

        importPathText.setOnClickListener(this);
        importQqText.setOnClickListener(this);
        importDouyinText.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    protected void showLoading(String msg) {

        // The dialog is built once and then reused. setCancelable(false) keeps the user from
        // closing it while FFmpeg runs, so only dismissLoading closes it.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        if (progressDialog != null) {
            // If show() throws, the error is only logged, so the activity keeps running.
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void dismissLoading() {

        // Does nothing if the dialog was never created, which lets onDestroy and the error path
        // call it at any time.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * In the returned object, onStart() only shows the loading dialog. onComplete() closes it,
     * clears the selection and shows where the .aac file was written.
     */
    private CommonCallBack createExtractCallback(String successMsg, String outputPath, String outputName) {

        return new CommonCallBack() {
            @Override
            public void onStart() {
                showLoading("音频提取中...");
            }

            @Override
            public void onComplete() {
                dismissLoading();
                ToastUtil.showBottomToast("提取完成！");
                resetSelection();
                // Both buttons have empty handlers, so the dialog only tells the user where
                // outputName.aac was written.
                CommonDialog.getInstance().showConfirmDialog(context, "提取的音乐所在路径", "文件路径：管理--音频提取--" + outputName + ".aac", "取消", "确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {}

                    @Override
                    public void onNegative(DialogInterface dialog) {}
                });
            }
        };
    }

    private void resetSelection() {

        // Called after a successful extraction and after a path with a space is rejected, so the
        // next submit needs a fresh pick.
        selectedPath = "";
        selectedFolderName = "";
        voiceNameText.setText("尚未导入音乐");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_import_qq:
                // Type "2" opens the import browser on the QQ receive folder. The browser answers
                // with request code 998, which onActivityResult reads.
                FormartImportVoiceActivity.start(this, "2");
                break;
            case R.id.tv_import_douyin:
                // Type "11" opens the same browser on the camera folder.
                FormartImportVoiceActivity.start(this, "11");
                break;
            case R.id.tv_import_path:
                pickVideo();
                break;
            case R.id.btn_submit:
                // The storage permissions are checked at submit time, since the request made by
                // the main menu may have been denied.
                if (PermissionRequestImpl.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (!TextUtils.isEmpty(selectedPath)) {
                        // isMp4File is checked on the path. A non-MP4 file chosen through the
                        // import browser, which also accepts voice files, is stopped here.
                        if (FileUtils.isMp4File(selectedPath)) {
                            try {
                                // Drops the last four characters, taken to be the extension:
                                // "clip.mp4" has length 8, so substring(0, 4) gives "clip". A name
                                // shorter than four characters throws and falls into the catch
                                // below.
                                String outputName = selectedFolderName.substring(0, selectedFolderName.length() - 4);
                                String inputPath = selectedPath;
                                String outputPath = FileUtils.getExtractGroupDir() + File.separator + outputName + ".aac";
                                // The whole output path is checked, directory included, so a space
                                // anywhere stops the run, shows a toast and clears the selection.
                                if (!outputPath.contains(" ")) {
                                    // The callback's onStart shows the loading dialog and its
                                    // onComplete shows the result dialog. The selection stays set
                                    // until completion.
                                    FFmpegCommand.runCmd(FFmpegUtils.extractAudio(inputPath, outputPath),
                                            createExtractCallback("音频转码完成!", outputPath, outputName));
                                } else {
                                    ToastUtil.showBottomToast("文件名不能有空格，请去除空格后再转换！");
                                    resetSelection();
                                }
                            } catch (Exception e) {
                                ToastUtil.showBottomToast("提取出错，请重试！");
                            }
                        } else {
                            ToastUtil.showBottomToast("请选择mp4的视频文件！");
                        }
                    } else {
                        ToastUtil.showBottomToast("请选择要提取的视频文件！");
                    }
                } else {
                    ToastUtil.showBottomToast("无文件访问权限，提取失败！");
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {

        // Closes the dialog before super.onDestroy so it does not outlive the activity's window.
        dismissLoading();
        super.onDestroy();
    }

    private void pickVideo() {

        try {
            // Request code 999 ties the picker's answer to the second branch in onActivityResult.
            // If no app handles the intent, startActivityForResult throws and the exception is
            // only logged.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, 999);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The import browser's extras are copied as given, and the extension is checked later,
            // at submit.
            if (requestCode == 998 && resultCode == RESULT_OK) {
                selectedPath = data.getStringExtra("selectPath");
                selectedFolderName = data.getStringExtra("floderName");
                voiceNameText.setText(selectedFolderName);
            } else if (requestCode == 999 && resultCode == RESULT_OK) {
                // A picker result arrives as a URI and is turned into a file path first; an empty
                // path leaves the selection empty.
                selectedPath = getPathFromUri(data.getData());
                if (!TextUtils.isEmpty(selectedPath)) {
                    // For "/sdcard/DCIM/a.mp4", ext is ".mp4" and selectedFolderName is "a.mp4".
                    // The comparison is case-sensitive, so ".MP4" clears the selection without a
                    // message.
                    String ext = selectedPath.substring(selectedPath.lastIndexOf("."));
                    selectedFolderName = selectedPath.substring(selectedPath.lastIndexOf("/") + 1);
                    if (TextUtils.equals(ext, ".mp4")) {
                        voiceNameText.setText(selectedFolderName);
                    } else {
                        selectedPath = "";
                        selectedFolderName = "";
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
            ToastUtil.showSystemToast("无文件使用权限");
        }
    }

    private String getPathFromUri(Uri uri) {

        // A content URI is resolved by querying its DATA column, and a file URI already carries
        // the path. Any other scheme yields an empty string, which the caller treats as no
        // selection.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String path = "";
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, proj, null, null, null);
                // Only the first row is read, and a null cursor or empty result leaves path empty.
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndexOrThrow(proj[0]));
                }
            } catch (Exception e) {
                // the path stays empty when the query fails
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return path;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return "";
    }

    private void fetchCollectPath() {

        String apiUrl = "https://api.example/user/v1/getCollectPath";
        Map<String, Object> params = new HashMap<>();
        // The request body starts from the base class's getRequestParams.
        params.putAll(getRequestParams());
        HttpParams requestParams = new HttpParams();
        // The whole map is serialized to JSON, AES-encrypted with AppConfig.secretKey and sent as
        // a single form field named "key".
        requestParams.put("key", AesUtil.encrypt(AppConfig.secretKey, JsonUtil.toJson(params)));

        OkGo.<BaseResultEntity<String>>post(apiUrl).tag(this).params(requestParams).execute(new JsonCallback<BaseResultEntity<String>>(this) {

            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {

                // Returns quietly when the response or its body() value is null.
                if (response == null || response.body() == null) {
                    return;
                }
                String code = response.body().getCode();
                String msg = response.body().getMessage();
                // Only code "00000" counts as success; any other code ends the handling with no
                // message.
                if (TextUtils.equals("00000", code)) {
                    String encryptedData = response.body().getData();
                    if (!TextUtils.isEmpty(encryptedData)) {
                        // The data field is decrypted with the same key as the request before it
                        // is parsed into CollectPathBean.
                        String decryptedData = AesUtil.decrypt(AppConfig.secretKey, encryptedData);
                        CollectPathBean collectPathBean = JsonUtil.fromJson(decryptedData, CollectPathBean.class);
                        if (collectPathBean != null) {
                            handleVoiceType(collectPathBean.getScreenVideoAd());
                        }
                    }
                }
            }

            // Errors are ignored, so the screen works the same when this request fails.
            @Override
            public void onError(Response<BaseResultEntity<String>> response) {}
        });
    }
}
