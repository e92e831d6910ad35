/*
 * Lets the user import an audio file, preview it, pick a start and end on a two-thumb seek bar and
 * cut that range into a new file with FFmpeg. onActivityResult receives the chosen path, resets
 * all state and calls preparePlayer. Once the player is prepared, the duration sets the seek bar
 * maximum and starts a 500 ms polling loop in playHandler. onRangeChanged stores the range that
 * the cut button later turns into an FFmpeg command, and makeCutCallback reports the result.
 * resetState clears the shared selection, second counters and player, and onCreate also posts an
 * encrypted request for a collect-path config.
 */
package swin.com.iapp.formart;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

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
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.LogUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * 音频剪切
 */
public class CutVoiceActivity extends BaseVoiceActivity implements View.OnClickListener, DoubleSlideSeekBar.OnRangeListener {
    private TextView importPathView;
    private TextView importQianbianView;
    private TextView importNeteaseView;
    private TextView voiceNameView;
    private TextView playTimeView;
    private Button cutButton;
    private DoubleSlideSeekBar rangeSeekBar;
    private ImageView playButton;
    /**
     * Cut range in whole seconds. onRangeChanged sets both, the prepared listener sets the end to
     * the full length, and resetState zeroes both; the cut button reads them.
     */
    private int cutStartSeconds;
    private int cutEndSeconds;
    /**
     * Replaced for every imported file by preparePlayer, released by resetState and onDestroy, and
     * null while nothing is loaded.
     */
    private MediaPlayer mediaPlayer;

    public static void launch(Context c) {
        c.startActivity(new Intent(c, CutVoiceActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Views must be looked up before setListeners attaches handlers to them; the config
        // request runs asynchronously through OkGo and does not hold up the screen.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        findViews();
        setListeners();
        loadCollectPath();
    }

    private void findViews() {
        importPathView = findViewById(R.id.tv_import_path);
        importQianbianView = findViewById(R.id.tv_import_qianbian);
        importNeteaseView = findViewById(R.id.tv_import_netease);
        voiceNameView = findViewById(R.id.tv_voice_name);
        playTimeView = findViewById(R.id.tv_bofang);
        playButton = findViewById(R.id.btn_play);
        cutButton = findViewById(R.id.btn_cut);
        rangeSeekBar = findViewById(R.id.doubleslide_withrule);
    }

    private void setListeners() {
        importPathView.setOnClickListener(this);
        importQianbianView.setOnClickListener(this);
        importNeteaseView.setOnClickListener(this);
        playButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        rangeSeekBar.setOnRangeListener(this);
    }

    /**
     * 准备播放音频文件
     *
     * @param voicePath 音频文件路径
     */
    private void preparePlayer(String voicePath) {
        // Any earlier player is stopped and released before a new one replaces it, so at most one
        // player holds a file.
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            if (mediaPlayer != null) {
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(voicePath);
            mediaPlayer.prepareAsync();
            // The dialog stays up until onPrepared or onError dismisses it or the catch below runs.
            showLoading("音频加载中...");
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer player, int what, int extra) {
                    dismissLoading();
                    ToastUtil.showBottomToast("音频文件出错！");
                    return true;
                }
            });

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    dismissLoading();
                    // The millisecond duration is truncated to whole seconds, e.g. 95400 ms gives
                    // 95. That value becomes both the shown total and the default cut end, while
                    // cutStartSeconds keeps the 0 set by resetState.
                    durationSeconds = cutEndSeconds = (int) getDuration(mediaPlayer) / 1000;
                    rangeSeekBar.setBigValue(durationSeconds);
                    // Starts the progress loop; every handled message schedules the next one, so
                    // one message keeps it running.
                    playHandler.sendEmptyMessageDelayed(99, 500);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
            ToastUtil.showBottomToast("音频文件出错！");
        }
    }

    @Override
    protected void showLoading(String loadingMsg) {
        // The dialog is created once, non-cancelable, and then reused with a new message; a
        // failing show() is only logged.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(loadingMsg);
        if (loadingDialog != null) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private LoadingDialog loadingDialog;
    private int playedSeconds;
    /**
     * Shown as the total and used as the auto-pause point; after onRangeChanged it holds the range
     * end, not the file length.
     */
    private int durationSeconds;
    /**
     * Every 500 ms, reads the position in seconds, pauses once it reaches durationSeconds, and
     * refreshes the label. The loop ends only when resetState or onDestroy removes its messages.
     */
    private Handler playHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 刷新播放进度，播放到结束时间时暂停
            if (mediaPlayer != null) {
                playedSeconds = (int) getCurrentPosition(mediaPlayer) / 1000;
                if (playedSeconds >= durationSeconds) {
                    if (playing) {
                        pause(mediaPlayer);
                    }
                }
            } else {
                playedSeconds = 1;
            }
            if (playTimeView != null) {
                String p = formatTime(playedSeconds);
                playTimeView.setText("播放:" + p + "/" + formatTime(durationSeconds));
            }
            // Rescheduling is unconditional, so the loop also keeps running after a pause.
            playHandler.sendEmptyMessageDelayed(99, 500);// 把这里延后一点时间
        }
    };

    @Override
    public void onRangeChanged(float startValue, float endValue) {
        // Thumb values are truncated, e.g. 12.7 and 40.2 give start 12 and end 40. The played time
        // and shown total follow the range.
        playedSeconds = cutStartSeconds = (int) startValue;
        durationSeconds = cutEndSeconds = (int) endValue;
        if (playTimeView != null) {
            String p = formatTime(playedSeconds);
            playTimeView.setText("播放:" + p + "/" + formatTime(durationSeconds));
        }
        // Playback is paused and the player moved to the range start, so the next play previews
        // from the start and playHandler stops it at the end.
        if (mediaPlayer != null) {
            if (playing) {
                pause(mediaPlayer);
            }
        }
        if (mediaPlayer != null) {
            seekTo(playedSeconds * 1000, mediaPlayer);
        }
    }

    /**
     * Minutes always get one leading zero and seconds below 10 are zero-padded, e.g. 65 gives
     * "01:05" and 130 gives "02:10".
     */
    private String formatTime(int time) {
        int min = time / 60;
        int sec = time % 60;
        String p = "0" + min + ":0" + sec;
        if (sec >= 10) {
            p = "0" + min + ":" + sec;
        }
        return p;
    }

    /**
     * playing decides whether the play button starts or pauses and whether playHandler must pause
     * at the range end.
     */
    private boolean playing = false;
    private boolean paused = false;

    /**
     * 播放
     */
    private void play(MediaPlayer mediaPlayer) {
        // Sets the flags before starting and switches the button icon to the pause image; a null
        // player only changes flags and icon.
        paused = false;
        playing = true;
        if (mediaPlayer != null) mediaPlayer.start();
        playButton.setImageResource(R.mipmap.plus_pause);
    }

    /**
     * 暂停
     */
    private void pause(MediaPlayer mediaPlayer) {
        // Mirror of play: flags flipped, player paused if present, icon back to the play image.
        paused = true;
        playing = false;
        if (mediaPlayer != null) mediaPlayer.pause();
        playButton.setImageResource(R.mipmap.ic_bofang);
    }

    /**
     * 获得总播放时长
     *
     * @return
     */
    private long getDuration(MediaPlayer mediaPlayer) {
        // Returns 0 when there is no player.
        if (mediaPlayer != null) return mediaPlayer.getDuration();
        return 0L;
    }

    /**
     * 获得已播放时长
     *
     * @return
     */
    private long getCurrentPosition(MediaPlayer mediaPlayer) {
        // Has no null check; playHandler only calls it after testing mediaPlayer.
        return mediaPlayer.getCurrentPosition();
    }

    /**
     * 从指定时间开始播放
     *
     * @param msec
     */
    private void seekTo(int msec, MediaPlayer mediaPlayer) {
        // Clears both flags but leaves the button icon alone; onRangeChanged pauses first when
        // playing, so the icon already shows play.
        paused = false;
        playing = false;
        mediaPlayer.seekTo(msec);
    }

    /**
     * The empty string means nothing is imported; both the play and the cut buttons check it.
     */
    private String selectedPath = "";
    private String folderName = "";

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The three import entries differ only in the string passed to
            // FormartImportVoiceActivity.start.
            case R.id.tv_import_path:
                FormartImportVoiceActivity.start(this, "1");
                break;
            case R.id.tv_import_qianbian:
                FormartImportVoiceActivity.start(this, "3");
                break;
            case R.id.tv_import_netease:
                FormartImportVoiceActivity.start(this, "5");
                break;
            case R.id.btn_play:
                if (!TextUtils.isEmpty(selectedPath)) {
                    if (!playing) play(mediaPlayer);
                    else pause(mediaPlayer);
                } else {
                    ToastUtil.showBottomToast("请选择要剪切的音频文件！");
                }
                break;
            case R.id.btn_cut:
                if (!TextUtils.isEmpty(selectedPath)) {
                    // Cutting needs isCompressedVoiceFile to accept the path; otherwise the
                    // selection is reset with a toast.
                    boolean feasible = FileUtils.isCompressedVoiceFile(selectedPath);
                    if (feasible) {
                        // A path containing a space is refused and the selection reset.
                        if (!selectedPath.contains(" ")) {
                            try {
                                // For "/sdcard/a/song.mp3" this gives baseName "song", ext "mp3"
                                // and output "song_cut.mp3" in the cut group directory. If the
                                // path has no dot, substring throws and the catch shows the retry
                                // toast.
                                int slashIndex = selectedPath.lastIndexOf("/");
                                int dotIndex = selectedPath.lastIndexOf(".");
                                String baseName = selectedPath.substring(slashIndex + 1, dotIndex);
                                String ext = selectedPath.substring(dotIndex + 1);
                                String cutPath = FileUtils.getCutGroupDir() + File.separator + baseName + "_cut." + ext;
                                // Length in seconds, e.g. range 12 to 40 gives 28. Zero or a
                                // negative length is refused before FFmpeg runs.
                                int duration = cutEndSeconds - cutStartSeconds;
                                if (duration > 0) {
                                    // FFmpegUtils.cutAudio builds the command from source, start,
                                    // length and output. The callback then drives the loading
                                    // dialog and the follow-up dialog.
                                    FFmpegCommand.runCmd(FFmpegUtils.cutAudio(selectedPath, cutStartSeconds, duration, cutPath),
                                            makeCutCallback("音频剪切完成", cutPath, baseName + "_cut." + ext));
                                } else {
                                    ToastUtil.showBottomToast("截切结束时间不能早于开始时间！");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtil.showBottomToast("剪切出错，请重试！");
                            }
                        } else {
                            LogUtil.logError("日志", "selectPath==" + selectedPath);
                            ToastUtil.showBottomToast("失败！语音名称或文件夹不可含有空格");
                            resetState();
                        }
                    } else {
                        ToastUtil.showBottomToast("失败！此条语音不支持剪切!");
                        resetState();
                    }
                } else {
                    ToastUtil.showBottomToast("请选择要剪切的音频文件！");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 剪切成功后回调
     *
     * @param successMsg   消息
     * @param cutPath      路径
     * @param showFileName 文件名带后缀
     */
    private CommonCallBack makeCutCallback(String successMsg, String cutPath, String showFileName) {
        // onStart() shows the loading dialog. onComplete() dismisses it, shows successMsg with "！",
        // clears the selection and shows where the file was saved. Both dialog buttons do nothing.
        CommonCallBack callback = new CommonCallBack() {
            @Override
            public void onStart() {
                showLoading("音频剪切中...");
            }

            @Override
            public void onComplete() {
                dismissLoading();
                ToastUtil.showBottomToast(successMsg + "！");
                // Releases the player and clears the selection, so another cut needs a fresh
                // import even of the same file.
                resetState();
                CommonDialog.getInstance().showConfirmDialog(context, "剪切的音乐所在路径", "文件路径：管理--音频剪切--" + showFileName, "取消", "确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {

                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
            }
        };
        return callback;
    }

    /**
     * 重置剪切状态
     */
    private void resetState() {
        // Returns the screen to its no-file state. The handler's messages are removed before the
        // player is released, so no pending tick reads a released player.
        selectedPath = "";
        folderName = "";
        voiceNameView.setText("尚未导入音乐");
        durationSeconds = cutEndSeconds = cutStartSeconds = playedSeconds = 0;
        playTimeView.setText("");
        rangeSeekBar.setBigValue(0);
        if (playHandler != null) playHandler.removeCallbacksAndMessages(null);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            if (mediaPlayer != null) {
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // stop throws while the player is preparing or in error; it is released all the same
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 请求收藏路径配置
     */
    private void loadCollectPath() {
        // Parameters from getRequestParams are serialized to JSON, AES-encrypted with
        // AppConfig.SECRET_KEY and sent as the single "key" form field.
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.putAll(getRequestParams());
        HttpParams params = new HttpParams();
        params.put("key", AesUtil.encrypt(AppConfig.SECRET_KEY, JsonUtil.toJson(paramMap)));
        PostRequest request = OkGo.<BaseResultEntity<String>>post("https://api.example/user/v1/getCollectPath").tag(this).params(params);
        request.execute(new JsonCallback<BaseResultEntity<String>>(this) {
            @Override
            public void onError(Response<BaseResultEntity<String>> response) {

            }

            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                if (response != null && response.body() != null) {
                    String code = response.body().getCode();
                    response.body().getMessage();
                    // Only code "00000" counts as success. The data field holds encrypted JSON,
                    // decrypted with the same key and parsed into CollectPathBean, whose
                    // getScreenVideoAd value goes to handleVoiceType.
                    if (TextUtils.equals("00000", code)) {
                        String data = response.body().getData();
                        if (!TextUtils.isEmpty(data)) {
                            final CollectPathBean bean = JsonUtil.fromJson(AesUtil.decrypt(AppConfig.SECRET_KEY, data), CollectPathBean.class);
                            if (bean != null) {
                                handleVoiceType(bean.getScreenVideoAd());
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed and the polling loop stopped before the player is released;
        // super.onDestroy runs last.
        dismissLoading();
        if (playHandler != null) playHandler.removeCallbacksAndMessages(null);
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            if (mediaPlayer != null) {
                mediaPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // stop throws while the player is preparing or in error; it is released all the same
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 998 with RESULT_OK is handled. resetState runs first so the previous
        // player, range and counters never carry over to the new file.
        if (requestCode == 998 && resultCode == Activity.RESULT_OK) {
            resetState();// 重置当前状态
            // The extras "selectPath" and "floderName" carry the file path and the name shown in
            // voiceNameView.
            selectedPath = data.getStringExtra("selectPath");
            folderName = data.getStringExtra("floderName");
            boolean isVoice = FileUtils.isVoiceFile(selectedPath);
            if (isVoice) {
                // An .amr file reaches the player only when isAmrOrSilkHeader returns false; when
                // it returns true, just a toast is shown.
                if (selectedPath.endsWith(".amr")) {
                    boolean feasible = FileUtils.isAmrOrSilkHeader(selectedPath);
                    if (feasible) {
                        ToastUtil.showBottomToast("失败！此条语音不支持剪切!");
                    } else {
                        voiceNameView.setText(folderName);
                        if (!TextUtils.isEmpty(selectedPath)) preparePlayer(selectedPath);
                    }
                } else {
                    voiceNameView.setText(folderName);
                    if (!TextUtils.isEmpty(selectedPath)) preparePlayer(selectedPath);
                }
            } else {
                // Files that isVoiceFile rejects get only a toast; no player is prepared for them.
                ToastUtil.showBottomToast("该格式的的音频文件不能剪切！");
            }
        }
    }

}
