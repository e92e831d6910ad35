/*
 * Lets the user create a voice packet from a name, description, cover image, label set and an
 * "original" switch, then submits it to the server. On first use it blocks with an agreement
 * dialog until the user agrees or leaves. The cover is picked from the gallery, uploaded right
 * away, and its remote URL kept in coverUrl. Labels come back as an activity result and are joined
 * into labelIds. Pressing the title bar's right text runs checkInput, then createVoicePacket,
 * which encrypts the form as JSON and, on success, finishes with RESULT_OK.
 */
package swin.com.iapp;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.LabelTypeBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.CustomRoundImageView;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.permission.PermissionRequestImpl;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;
import swin.com.iapp.util.UpyunUploader;

/**
 * 创建语音包activity
 */
public class CreateVoicePacketActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Remote URL of the uploaded cover; it is set only by a successful upload, and checkInput
     * rejects creation while it is empty.
     */
    private String coverUrl;
    /**
     * Label ids joined with "&"; it starts empty so that creation is refused until labels are
     * chosen.
     */
    private String labelIds = "";
    /**
     * Filled by checkInput and read by createVoicePacket, so validation must run before the
     * request is built.
     */
    private String packetName;
    private CustomRoundImageView ivCover;
    private TextView tvTag;
    private EditText etName, etIntro;
    /**
     * Created in onCreate and used by uploadCover for every cover upload.
     */
    private UpyunUploader uploader;
    private TitleBar titleBar;
    private Switch switchOrigin;

    /**
     * Opens the screen with request code 101; the caller gets RESULT_OK only after the server
     * confirms creation.
     */
    public static void start(Activity activity) {
        activity.startActivityForResult(new Intent(activity, CreateVoicePacketActivity.class), 101);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_voicepacket);
        initViews();
        initListeners();
        uploader = new UpyunUploader();
        // The preference defaults to true, so the agreement dialog appears until the user has
        // tapped agree once.
        boolean showTip = PrefsUtil.getBoolean(context,"SHOUQUANSHENGMING_TIP",true);
        if (showTip) {
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            View contentView = View.inflate(context, R.layout.dialog_shouquan,null);
            alertDialog.setView(contentView);
            // The dialog cannot be dismissed by back or an outside tap, so the user must either
            // agree or cancel.
            alertDialog.setCancelable(false);
                TextView descTextView = contentView.findViewById(R.id.tv_desc);
                TextView xieyiTextView = contentView.findViewById(R.id.tv_xieyi);
                TextView shengmingTextView = contentView.findViewById(R.id.tv_shengming);
                descTextView.setText("上传协议和授权声明");
                xieyiTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.start(context, "https://app.voice.example/helpme/webscxy.html");
                    }
                });
                shengmingTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WebViewActivity.start(context, "https://app.voice.example/helpme/webdjsq.html");
                    }
                });
            // Declining closes the whole screen, so no packet can be created without agreeing.
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            // Agreeing stores false so the dialog is skipped on later visits; the dialog closes
            // through the default button behaviour.
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrefsUtil.putBoolean(context,"SHOUQUANSHENGMING_TIP",false);
                }
            });


            alertDialog.show();
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        ivCover = findViewById(R.id.riv_voice_packet);
        etName = findViewById(R.id.et_voicepacket_name);
        tvTag = findViewById(R.id.tv_voicepacket_tag);
        etIntro = findViewById(R.id.et_voicepacket_intro);
        switchOrigin = findViewById(R.id.tool_switch);
    }

    private void initListeners() {
        titleBar.setRightTxtListener(this);
        ivCover.setOnClickListener(this);
        tvTag.setOnClickListener(this);
        // Checking the switch only shows an information dialog with empty callbacks, so the switch
        // stays checked whichever way the dialog is closed; unchecking shows nothing.
        switchOrigin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked){
                    CommonDialog.getInstance().showConfirmDialog(context, "提示", "选择原创后该语音包只能上传自己在千变中录制创作的语音，其它语音不可上传至该语音包中，请慎重选择", false, "", "我知道了", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {

                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {

                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.riv_voice_packet://封面
                // Permissions are only checked here and never requested; without them the user
                // just gets a toast.
                boolean hasStoragePermission = PermissionRequestImpl.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (hasStoragePermission) {
                    pickImage();
                }else {
                    ToastUtil.showBottomToast("请在权限管理中允许千变语音读取手机存储权限");
                }
                break;
            case R.id.tv_voicepacket_tag://标签
                LabelAvtivity.start(CreateVoicePacketActivity.this);
                break;
            case R.id.title_bar_right_txt://创建
                // checkInput also stores the current name in packetName, which createVoicePacket
                // sends.
                boolean isInputGood = checkInput();
                if (isInputGood) {
                    createVoicePacket();
                }
                break;
        }
    }

    /**
     * The form fields go into one map, which is serialized to JSON, AES-encrypted with
     * AppConfig.key and posted as the single form parameter "key"; the result code in the response
     * body decides whether the screen closes.
     */
    private void createVoicePacket() {
        String desc = etIntro.getText().toString();
        showLoading("语音包创建中...");
        Map<String, Object> stringMap = new HashMap<>();
        // The common request parameters go in first, so a form field with the same name would
        // replace the common value.
        stringMap.putAll(getRequestParams());
        stringMap.put("name", packetName);
        stringMap.put("imageUrl", coverUrl);
        stringMap.put("floderType", labelIds);
        stringMap.put("floderDesc", desc);
        // The flag is inverted: a checked switch sends "0" and an unchecked one sends "1".
        stringMap.put("originFlag", switchOrigin.isChecked() ? "0" : "1");
        String json = JsonUtil.toJson(stringMap);
        HttpParams params = new HttpParams();
        String encrypt = AesUtil.encrypt(AppConfig.key, json);
        params.put("key", encrypt);
        // Tagging the request with this activity lets OkGo cancel it by tag; the loading dialog is
        // hidden on both success and error.
        OkGo.<BaseResultEntity>post("https://app.voice.example/voice/v1/createVoiceFloder")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity>(CreateVoicePacketActivity.this) {
                    @Override
                    public void onError(Response<BaseResultEntity> response) {
                        hideLoading();
                    }

                    @Override
                    public void onSuccess(Response<BaseResultEntity> response) {
                        hideLoading();
                        // A missing response or body leaves the screen open and shows no message.
                        if (response == null || response.body() == null)
                            return;
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // "00000" ends the screen with RESULT_OK, "66666" shows the message in a
                        // dialog, and any other code only shows the message as a toast.
                        if (TextUtils.equals("00000", code)) {
                            ToastUtil.showBottomToast(message);
                            setResult(RESULT_OK);
                            finish();
                        } else if (TextUtils.equals("66666", code)) {
                            showWrongTipDialog(message);
                        } else {
                            ToastUtil.showBottomToast(message);
                        }

                    }
                });
    }

    /**
     * Created lazily by showLoading and reused for every later loading message.
     */
    private LoadingDialog loadingDialog;

    /**
     * The dialog is built once and only its message changes; any exception from show() is printed
     * instead of thrown.
     */
    private void showLoading(String title) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(title);
        if (loadingDialog != null) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing if showLoading has never created the dialog.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Checks run in order and stop at the first failure with its own toast, so only one problem is
     * reported at a time.
     */
    private boolean checkInput() {
        packetName = etName.getText().toString();
        if (TextUtils.isEmpty(packetName)) {
            ToastUtil.showSystemToast("语音包名称不能为空");
            return false;
        } else if(packetName.length() < 2) {
            ToastUtil.showSystemToast("语音包名称至少两个字");
            return false;
        }
        if (TextUtils.isEmpty(coverUrl)) {
            ToastUtil.showSystemToast("语音包封面不能为空");
            return false;
        }
        if (TextUtils.isEmpty(labelIds)) {
            ToastUtil.showSystemToast("请选择该语音包的标签");
            return false;
        }
        return true;
    }

    /**
     * Shows the local file rather than the uploaded URL, and skips the load once the activity is
     * destroyed, for example when the upload finishes after the screen has closed.
     */
    private void loadCover(String path) {
        if (!isActivityDestroyed(CreateVoicePacketActivity.this)) {
            RequestOptions requestOptions = new RequestOptions().placeholder(R.mipmap.ic_tianjia);
            Glide.with(context)
                    .load(path)
                    .apply(requestOptions)
                    .into(ivCover);
        }
    }

    /**
     * The result comes back to onActivityResult under request code 999.
     */
    private void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 999);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns a picked image Uri into a file path; schemes other than content and file, a failed
     * query or an empty cursor all give "".
     */
    private String getImagePath(Uri data) {
        String path = "";
        if ("content".equalsIgnoreCase(data.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(data, projection, null, null, null);
                // Only the first row is read, using the legacy DATA column that holds the file
                // path.
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                    path = cursor.getString(column_index);
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("file".equalsIgnoreCase(data.getScheme())) {
            // A file Uri already carries the path, so no query is needed.
            path = data.getPath();
        }
        return path;
    }

    /**
     * Any result other than RESULT_OK, such as a cancelled pick, is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 999:
                    try {
                        // A missing Intent or Uri throws here, which the catch reports as a file
                        // access error.
                        Uri uri = data.getData();
                        final String path = getImagePath(uri);
                        uploadCover(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                        hideLoading();
                        ToastUtil.showSystemToast("无文件使用权限");
                    }
                    break;
                // Reads the selected labels from the serializable "labelList" extra.
                case 99:
                    List<LabelTypeBean> labelList = (List<LabelTypeBean>) data.getSerializableExtra("labelList");
                    StringBuffer ids = new StringBuffer();
                    StringBuffer labels = new StringBuffer();
                    for (LabelTypeBean bean : labelList) {
                        labels.append(bean.getLabelName()).append("&");
                        ids.append(bean.getLabelId()).append("&");
                    }
                    // Drops the trailing "&"; for example, ids 3 and 7 build "3&7&", which becomes
                    // "3&7".
                    String idsStr = ids.substring(0, ids.length() - 1);
                    String labelsStr = labels.substring(0, labels.length() - 1);
                    labelIds = idsStr;
                    tvTag.setText(labelsStr);
                    break;
            }
        }
    }

    /**
     * The file must exist and pass the size check before uploading; coverUrl and the preview
     * change only when the upload succeeds.
     */
    private void uploadCover(String path) {
        if (!FileUtils.fileExists(path)) {
            ToastUtil.showSystemToast("所选择的文件已损坏");
            return;
        }
        // The size limit is applied by FileUtils; the toast states it as 1 MB.
        boolean overLimit = FileUtils.isOverMbLimit(path);
        if (overLimit) {
            ToastUtil.showSystemToast("封面图片过大，不能大于1M");
            return;
        }
        showLoading("封面图片上传中...");
        // The remote path template is passed to the uploader unchanged.
        uploader.upload(path, "/cover/{year}{mon}{day}/{random32}{.suffix}", new UpyunUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                // A failed upload leaves any earlier coverUrl and preview in place.
                coverUrl = url;
                loadCover(path);
                hideLoading();
                ToastUtil.showSystemToast("封面图片上传成功");
            }

            @Override
            public void onFailure() {
                ToastUtil.showSystemToast("封面图片上传失败，请重新上传！");
                hideLoading();
            }
        });
    }
}
