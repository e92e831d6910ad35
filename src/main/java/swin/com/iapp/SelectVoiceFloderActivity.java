/*
 * Shows the user's own voice folders and uploads one chosen voice file into the folder the user
 * taps. The caller passes the file's name, path and whether it is an original recording through
 * the intent built by start, and onCreate reads them back. The folder list is fetched from the
 * server as an encrypted payload, decrypted and handed to the adapter. A tap on a folder leads to
 * a confirmation and then uploadVoice, which validates the file, sends it to the storage uploader
 * and, once that succeeds, posts the file's metadata to the server. A one-time agreement dialog
 * guards the screen until the user accepts it.
 */
package swin.com.iapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.adapter.VoiceFolderAdapter;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.HashUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;
import swin.com.iapp.util.UpyunUploader;

/**
 * Lists the user's voice floders and uploads the chosen voice file into one of them.
 */
public class SelectVoiceFloderActivity extends BaseVoiceActivity implements View.OnClickListener {

    /**
     * The extra keys written here must match the ones onCreate reads; a missing originVoice extra
     * is read as false.
     */
    public static void start(Context context, String name, String path, boolean originVoice) {
        Intent intent = new Intent(context, SelectVoiceFloderActivity.class);
        intent.putExtra("voiceName", name);
        intent.putExtra("voicePath", path);
        intent.putExtra("originVoice", originVoice);
        context.startActivity(intent);
    }

    private String voiceName;// 上传的语音名称
    private String voicePath;// 上传的语音path
    private boolean originVoice;// 是否是原创语音
    private UpyunUploader uploader;
    private RecyclerView recyclerView;
    private VoiceFolderAdapter adapter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_voicefloder);

        voiceName = getIntent().getStringExtra("voiceName");
        voicePath = getIntent().getStringExtra("voicePath");
        // An empty or missing voicePath makes folder taps do nothing, since the click handler only
        // acts when a path is present.
        originVoice = getIntent().getBooleanExtra("originVoice", false);

        // initTitleBar must run before initFloderList because it is the method that assigns
        // recyclerView, which initFloderList configures.
        initTitleBar();

        initFloderList();
        loadFloders();

        uploader = new UpyunUploader();

        // The preference defaults to true, so the agreement dialog appears until the user accepts
        // it once.
        boolean shangchuanTips = PrefsUtil.getBoolean(context, "shangchuanxieyi_tip", true);
        if (shangchuanTips) {
            final AlertDialog dialog = new AlertDialog.Builder(context).create();
            View view = View.inflate(context, R.layout.dialog_shouquan, null);
            dialog.setView(view);
            // The dialog cannot be dismissed by back or an outside touch, so the user has to
            // choose between the two buttons.
            dialog.setCancelable(false);

            TextView descTv = view.findViewById(R.id.tv_desc);
            TextView xieyiTv = view.findViewById(R.id.tv_xieyi);
            TextView shengmingTv = view.findViewById(R.id.tv_shengming);

            descTv.setText("上传协议和授权声明");
            xieyiTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.start(context, "https://app.voiceapp.example/helpme/webscxy.html");
                }
            });
            shengmingTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.start(context, "https://app.voiceapp.example/helpme/webdjsq.html");
                }
            });

            // Declining closes the whole screen, so no upload can happen without agreement.
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "同意", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Storing false here is what stops the dialog from appearing on later visits;
                    // nothing else in this class clears the flag.
                    PrefsUtil.putBoolean(context, "shangchuanxieyi_tip", false);
                }
            });

            dialog.show();
        }
    }

    private void initFloderList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new VoiceFolderAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new VoiceFolderAdapter.VoiceFolderClickListener() {
            @Override
            public void onVoiceFolderClick(final VoiceFloderBean voiceFloderBean) {
                final String floderId = voiceFloderBean.getId();
                final String originFlag = voiceFloderBean.getOriginFlag();
                final String floderName = voiceFloderBean.getName();

                // Taps are ignored once voicePath is empty, which is also the state after a
                // successful upload.
                if (!TextUtils.isEmpty(voicePath)) {
                    CommonDialog.getInstance().showConfirmDialog(context, "提示", "你确定要上传语音到语音包：" + floderName + "吗？", "取消", "确定", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            // Folders whose originFlag is "0" or "2" accept only files flagged as
                            // original; any other flag, including null, uploads directly.
                            if (TextUtils.equals(originFlag, "0") || TextUtils.equals(originFlag, "2")) {
                                if(originVoice) {// True：是原创语音
                                    uploadVoice(floderId, voiceName, voicePath);
                                } else {
                                    // For a non-original file the user is offered the recording
                                    // screen instead, and this screen closes if they accept.
                                    CommonDialog.getInstance().showConfirmDialog(context, "提示", "原创语音包只可上传在千变语音中自己录制的语音", "取消", "语音录制", new CommonDialog.DialogClickListener(){
                                        @Override
                                        public void onPositive(DialogInterface dialog) {
                                            // start RecordAcitivity
                                            RecordActivity.start(context);
                                            finish();
                                        }

                                        @Override
                                        public void onNegative(DialogInterface dialog) {

                                        }
                                    });
                                }
                            } else {
                                uploadVoice(floderId, voiceName, voicePath);
                            }
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {

                        }
                    });
                }
            }
        });
    }

    private void showFloders(List<VoiceFloderBean> list) {
        // A null or empty result returns early, so the adapter keeps whatever items it already
        // showed.
        if (list == null || list.isEmpty()) return;

        adapter.replaceItems(list);
    }


    private void initTitleBar() {
        final TitleBar titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.rv_yuyinbao);
        titleBar.setRightTxtListener(this);
        // The right-hand text is blanked rather than hidden when creation is disabled, and onClick
        // checks the same flag again before acting.
        if (AppConfig.canCreateVoicePacket) {
            titleBar.setRightText("新建语音包");
        } else {
            titleBar.setRightText("");
        }
    }

    // 获取自己的语音包
    private void loadFloders() {
        showLoading("加载中...");

        // The request fields from getRequestParams are serialised to JSON, encrypted with the
        // shared key and sent as the single "key" parameter.
        Map<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());

        HttpParams params = new HttpParams();
        params.put("key", AesUtil.encrypt(AppConfig.encryptKey, JsonUtil.toJson(map)));

        OkGo.<BaseResultEntity<String>>post("https://app.voiceapp.example/voice/v1/selectSelfVoiceFloder")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // Only "00000" carries data; the payload is decrypted with the same key
                        // and parsed as a list of folders, while "66666" gets a dialog and any
                        // other code a toast.
                        if (TextUtils.equals("00000", code)) {
                            String data = response.body().getData();
                            if (!TextUtils.isEmpty(data)) {
                                String dataDecrypt = AesUtil.decrypt(AppConfig.encryptKey, data);
                                List<VoiceFloderBean> floderList = JsonUtil.fromJsonList(dataDecrypt, VoiceFloderBean.class);
                                showFloders(floderList);
                            }
                        } else if (TextUtils.equals("66666", code)) {
                            showWrongTipDialog(message);
                        } else {
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        // On a network error the spinner is dismissed and the list stays as it
                        // was, with no message to the user.
                        dismissLoading();
                    }
                });
    }

    // 上传语音
    private void uploadVoice(final String floderId, String voiceName, final String voicePath) {
        // Validation happens in order: existence, accepted format, then size, each stopping with a
        // toast before any upload starts.
        if (!FileUtils.fileExists(voicePath)) {
            ToastUtil.showSystemToast("所选择的文件已损坏");
            return;
        }
        if (!FileUtils.isUploadVoiceFile(voicePath)) {
            ToastUtil.showSystemToast("目前仅支持mp3、aac、m4a、wav、amr、soul、silk、sik格式的上传");
            return;
        }
        final String fileMd5 = FileUtils.computeMd5(voicePath);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String date = sdf.format(new Date());
        // Both the path and the name must contain a dot, otherwise lastIndexOf returns -1 and
        // substring throws; the extension keeps its leading dot.
        String fileType = voicePath.substring(voicePath.lastIndexOf("."));
        final String baseName = voiceName.substring(0, voiceName.lastIndexOf("."));

        final int fileSize = FileUtils.getFileSizeKb(voicePath);

        // The limit is in kilobytes, so a 2049 KB file is refused while exactly 2048 KB passes.
        if (fileSize > 2048) {
            ToastUtil.showSystemToast("上传的语音文件过大，请剪辑后再上传");
            return;
        }

        final boolean supportWx;// 是否支持微信录制，true：可以，false：不可以

        // Only files with an AMR or SILK header under 400 KB are marked as supportWx; for example
        // a 300 KB file named "clip.sik" that isSlkFile accepts becomes "clip.silk" with type
        // ".silk", while a file over 400 KB keeps its name and gets false.
        if (FileUtils.isAmrOrSilkHeader(voicePath)) {
            if (fileSize < 400) {
                supportWx = true;
                if (FileUtils.isSlkFile(voicePath)) {
                    fileType = ".silk";
                    voiceName = baseName + ".silk";
                }
            } else {
                supportWx = false;
            }
        } else {
            supportWx = false;
            // Without that header, a file isSlkFile accepts is renamed with a ".mp3" extension,
            // and both the stored name and the remote path's extension change.
            if (FileUtils.isSlkFile(voicePath)) {
                fileType = ".mp3";
                voiceName = baseName + ".mp3";
            }
        }
        // uploadName is copied into a final variable because the callback below needs the possibly
        // renamed voiceName.
        final String uploadName = voiceName;

        long duration = 0;

        try {
            // The inherited mediaPlayer is created lazily and reset before reuse so an earlier
            // data source does not interfere.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(voicePath);
            // the duration is only available once the player is prepared
            mediaPlayer.prepare();
            duration = mediaPlayer.getDuration();
        } catch (Exception e) {
            e.printStackTrace();
        }
        final long voiceDuration = duration;

        // Hashing the name with the current time gives a fresh remote file name per attempt, so
        // the remote path looks like /upload/yyyyMMdd/<hash><type>.
        String md5Path = HashUtil.hash(voiceName + System.currentTimeMillis());
        final String voiceUrl = "/upload/" + date + "/" + md5Path + fileType;

        showLoading("上传中...");
        // Metadata is posted only after the storage upload reports success, and it uses the
        // locally built voiceUrl rather than the url the callback receives.
        uploader.upload(voicePath, voiceUrl, new UpyunUploader.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                Map<String, Object> map = new HashMap<>();
                map.putAll(getRequestParams());
                map.put("floderId", floderId);
                map.put("fileName", uploadName);
                map.put("voiceUrl", voiceUrl);
                map.put("voiceTag", "");
                map.put("duration", voiceDuration);
                map.put("supportWx", supportWx);
                map.put("fileMd5", fileMd5);
                // fileSize is in kilobytes, the same value checked against the 2048 limit above.
                map.put("fileSize", fileSize);

                HttpParams params = new HttpParams();
                params.put("key", AesUtil.encrypt(AppConfig.encryptKey, JsonUtil.toJson(map)));

                // Inside this anonymous callback, this in tag refers to the UploadCallback
                // instance, not the activity.
                OkGo.<BaseResultEntity>post("https://app.voiceapp.example/voice/v1/uploadVoice")
                        .tag(this)
                        .params(params)
                        .execute(new JsonCallback<BaseResultEntity>(SelectVoiceFloderActivity.this) {
                            @Override
                            public void onSuccess(Response<BaseResultEntity> response) {
                                dismissLoading();
                                if (response == null || response.body() == null) {
                                    return;
                                }
                                String code = response.body().getCode();
                                String message = response.body().getMessage();
                                if (TextUtils.equals("00000", code)) {
                                    ToastUtil.showSystemToast(message);
                                    // Clearing voicePath before finishing makes any later folder
                                    // tap on this instance do nothing.
                                    SelectVoiceFloderActivity.this.voicePath = "";
                                    finish();
                                } else if (TextUtils.equals("66666", code)) {
                                    showWrongTipDialog(message);
                                } else {
                                    ToastUtil.showBottomToast(message);
                                }
                            }

                            @Override
                            public void onError(Response<BaseResultEntity> response) {
                                dismissLoading();
                                // The metadata request and the storage upload report failure with
                                // different messages, which tells the user which stage failed.
                                ToastUtil.showBottomToast("上传失败，请重试！");
                            }
                        });
            }

            @Override
            public void onFailure() {
                // The spinner is dismissed after the toast; no metadata request is made when the
                // storage upload fails.
                ToastUtil.showBottomToast("上传失败，请重新命名所上传的语音后重试！");
                dismissLoading();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the title bar's right text is handled here, and it opens folder creation only
            // while creation is allowed.
            case R.id.title_bar_right_txt:
                if (AppConfig.canCreateVoicePacket) {
                    CreateVoicePacketActivity.start(this);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A successful result for request code 101 reloads the folder list from the server; other
        // results are ignored and super is not called.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            loadFloders();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
