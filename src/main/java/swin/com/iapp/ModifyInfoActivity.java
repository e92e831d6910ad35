/*
 * Lets the user edit their nickname, avatar and self-introduction and saves them to the server.
 * The launching fragment passes the current values as extras, and these fill the form. Tapping the
 * avatar opens the gallery; the picked image's Uri is turned into a file path, checked and
 * uploaded, and a successful upload puts the returned URL into avatarUrl. Tapping the title bar's
 * right text validates all three values and posts them AES-encrypted; a success code sets
 * RESULT_OK and closes the screen. One lazily built loading dialog covers both the upload and the
 * save request.
 */
package swin.com.iapp;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.commonui.CustomRoundImageView;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.permission.PermissionRequestImpl;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;
import swin.com.iapp.util.UpyunUploader;

public class ModifyInfoActivity extends BaseActivity implements View.OnClickListener {
    protected LoadingDialog loadingDialog;

    private CustomRoundImageView avatarView;
    private TitleBar titleBar;
    private EditText nicknameEditText;
    private EditText introduceEditText;
    private UpyunUploader imageUploader;

    /**
     * These hold the values that submit sends. onCreate overwrites them with the intent extras,
     * which are null if an extra is missing; validateInput refreshes nickname and introduce from
     * the fields; only a successful upload changes avatarUrl.
     */
    private String avatarUrl = "";
    private String nickname = "";
    private String introduce = "";


    /**
     * The fragment must be attached to an activity. Request code 198 is delivered back to that
     * fragment, and RESULT_OK there means the profile was saved.
     */
    public static void start(Fragment fragment, String userName, String userAvatar, String userIntroduce) {
        Intent intent = new Intent(fragment.getActivity(), ModifyInfoActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("userAvatar", userAvatar);
        intent.putExtra("userIntroduce", userIntroduce);

        fragment.startActivityForResult(intent, 198);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_info);

        this.nickname = getIntent().getStringExtra("userName");
        this.avatarUrl = getIntent().getStringExtra("userAvatar");
        this.introduce = getIntent().getStringExtra("userIntroduce");

        initViews();
        initListeners();

        //设置头像图片上传控件
        imageUploader = new UpyunUploader();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        avatarView = findViewById(R.id.riv_user_avatar);
        nicknameEditText = findViewById(R.id.et_nickname);
        introduceEditText = findViewById(R.id.et_selfIntroduction);


        // Glide shows the default-photo placeholder until the avatar URL loads.
        nicknameEditText.setText(this.nickname);
        loadAvatar(this.avatarUrl);
        introduceEditText.setText(this.introduce);
    }

    private void initListeners() {
        titleBar.setRightTxtListener(this);
        avatarView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_right_txt:
                if (validateInput()) {
                    submit();
                }
                break;

            case R.id.riv_user_avatar:
                //检测权限
                if (PermissionRequestImpl.hasPermissions(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    pickImage();
                } else {
                    ToastUtil.showBottomToast("请在权限管理中允许千变语音读取手机存储权限");

                }
                break;
            default:
                break;
        }
    }

    /**
     * 输入检查
     *
     * @return true 通过，false 没有通过
     */
    private boolean validateInput() {
        this.nickname = this.nicknameEditText.getText().toString();
        this.introduce = this.introduceEditText.getText().toString();

        if (TextUtils.isEmpty(this.nickname)) {
            ToastUtil.showSystemToast("昵称不能为空");
            return false;
        }

        // avatarUrl comes from the extras or a finished upload rather than from a field, so a
        // missing avatar extra fails here until an upload succeeds.
        if (TextUtils.isEmpty(this.avatarUrl)) {
            ToastUtil.showSystemToast("头像不能为空");
            return false;
        }

        if (TextUtils.isEmpty(this.introduce)) {
            ToastUtil.showSystemToast("个人介绍不能为空");
            return false;
        }

        return true;
    }

    /**
     * 加载用户头像
     *
     * @param url 头像url
     */
    private void loadAvatar(String url) {
        // Skipping Glide on a destroyed activity covers calls that arrive from the upload callback
        // after the screen has gone.
        if (!isActivityDestroyed(this)) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.ic_default_photo);
            Glide.with(context).load(url).apply(options).into(avatarView);
        }
    }

    private void pickImage() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, 999);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getPathFromUri(Uri uri) {
        // For content Uris, the path is read from the MediaStore DATA column of the first row, and
        // file Uris yield their path directly. Any other scheme, a null or empty cursor, or a
        // query exception gives an empty string, which is left to uploadAvatar's existence check.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            Cursor cursor = null;
            String path = "";
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndexOrThrow(projection[0]);
                    path = cursor.getString(column_index);
                }
            } catch (Exception e) {
                // 查询失败时返回空路径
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

    protected void showLoading(String msg) {
        // The dialog is built once and reused by every later call; only the message differs
        // between the upload and the save.
        if (this.loadingDialog == null) {
            this.loadingDialog = new LoadingDialog(context);
            this.loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(msg);
        if (this.loadingDialog != null) {
            try {
                this.loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode,
          Intent imageReturnIntent) {
        // Only a successful pick with request code 999 is handled. Any exception, including a null
        // result intent whose getData call throws, dismisses the loader and shows a no-file-access
        // toast.
        if (resultCode == RESULT_OK) {
            if (requestCode == 999) {
                try {
                    String path = getPathFromUri(imageReturnIntent.getData());
                    uploadAvatar(path);
                } catch (Exception e) {
                    e.printStackTrace();
                    dismissLoading();
                    ToastUtil.showSystemToast("无文件使用权限");
                }
            }
        }
    }

    private void uploadAvatar(final String path) {
        // Both checks run before the loader is shown, so a rejected file needs no dismiss. The
        // size rule lives in FileUtils.isOverMbLimit, and the message states a 1 MB cap.
        if (!FileUtils.fileExists(path)) {
            ToastUtil.showSystemToast("所选择的文件已损坏");
            return;
        } else if (FileUtils.isOverMbLimit(path)) {
            ToastUtil.showSystemToast("头像图片过大，不能大于1M");
            return;
        }

        showLoading("");
        //调用上传函数
        imageUploader.upload(path, "/header/{year}{mon}{day}/{random32}{.suffix}", new UpyunUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                dismissLoading();
                // This previews the local file rather than the remote URL, then stores the
                // returned URL so submit sends it. On failure, avatarUrl keeps its previous value.
                loadAvatar(path);
                ToastUtil.showBottomToast("头像上传成功");
                avatarUrl = url;
            }

            @Override
            public void onFailure() {
                ToastUtil.showBottomToast("头像上传失败");
                dismissLoading();
            }
        });
    }

    private void submit() {
        showLoading("保存中...");
        // Base fields from getRequestParams go in first, so the three profile keys override any of
        // the same name. The whole map is serialized to JSON and AES-encrypted with AppConfig.key
        // into one form field named key.
        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        params.put("userNickName", nickname);
        params.put("userAvatar", avatarUrl);
        params.put("userDesc", introduce);


        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.key, JsonUtil.toJson(params)));

        // Code 00000 shows the server message, sets RESULT_OK and finishes. 66666 goes to
        // showWrongTipDialog, and any other code only toasts the message. A null response or body,
        // and onError, just dismiss the loader and leave the form open for another try.
        OkGo.<BaseResultEntity>post("https://api.voice.example/user/v1/modifyUserInfo").tag(this)
              .params(httpParams)
              .execute(new JsonCallback<BaseResultEntity>(this) {
                  @Override
                  public void onSuccess(Response<BaseResultEntity> response) {
                      dismissLoading();
                      if (response == null || response.body() == null) {
                          return;
                      }
                      String code = response.body().getCode();
                      String msg = response.body().getMessage();
                      if (TextUtils.equals("00000", code)) {
                          ToastUtil.showBottomToast(msg);
                          setResult(RESULT_OK);
                          finish();
                      } else if (TextUtils.equals("66666", code)) {
                          showWrongTipDialog(msg);
                      } else {
                          ToastUtil.showBottomToast(msg);
                      }
                  }

                  @Override
                  public void onError(Response<BaseResultEntity> response) {
                      dismissLoading();
                  }
              });
    }
}
