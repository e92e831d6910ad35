/*
 * Records microphone audio to a WAV file, plays it back, and lets the user save it under a chosen
 * name or pass it on to the folder picker. One tap target cycles through three states held in the
 * recording and playing flags: idle, recording, and a finished file that is ready to play. The
 * reset button returns to idle and discards the path. The recorder is configured once in onCreate
 * and reports the finished file through a result listener that fills filePath. The finish button
 * opens the save dialog only when that path is non-empty, and playback keeps a single MediaPlayer
 * that is released before it is replaced and on reset or destroy.
 */
package swin.com.iapp;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.listener.RecordDataListener;
import com.zlw.main.recorderlib.recorder.listener.RecordResultListener;

import java.io.File;

import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.base.BaseApplication;
import swin.com.iapp.commonui.AudioView;
import swin.com.iapp.permission.PermissionRequest;
import swin.com.iapp.permission.PermissionRequestImpl;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.ToastUtil;

public class RecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared recorder instance. initRecorder configures it once, and it is started and stopped
     * from taps, from reset and from onStop.
     */
    final RecordManager recorder = RecordManager.getInstance();

    private ImageView resetButton;
    private ImageView recordIcon;
    private ImageView finishButton;

    private TextView resetText;
    private TextView recordText;
    private TextView finishText;
    private RelativeLayout recordLayout;
    /**
     * Together with playing this encodes the tap state: both false is idle, recording true means a
     * capture is running, and playing true means a finished file is ready or playing. Every
     * assignment in this class sets the pair so that both are never true at once.
     */
    private boolean recording = false;
    private boolean playing = false;
    /**
     * Current playback, or null when none; every replacement or teardown releases it before the
     * reference is dropped.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Absolute path of the last finished recording, set asynchronously by the result listener
     * after a stop. It is null before the first recording and empty after reset, and
     * TextUtils.isEmpty in the finish branch treats both as nothing to save.
     */
    private String filePath;
    private AudioView audioView;
    /**
     * Text of the save dialog's positive button, picked in showSaveDialog from
     * AppConfig.showUploadOption.
     */
    private String uploadLabel = "";

    public static void start(Context context) {
        Intent intent = new Intent(context, RecordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record);
        // Views are looked up before the recorder is configured, because the recorder's data
        // listener writes into audioView.
        initViews();
        initRecorder();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen clears both flags and shows the idle label, so the next tap on the
        // record area takes the idle branch that the label offers.
        stopRecording();
    }

    private void initViews() {
        resetButton = findViewById(R.id.iv_reset);
        recordLayout = findViewById(R.id.rl_record);
        recordIcon = findViewById(R.id.iv_recordicon);
        finishButton = findViewById(R.id.iv_finish);
        finishText = findViewById(R.id.tv_finish);
        recordText = findViewById(R.id.tv_record);

        resetButton.setOnClickListener(this);
        resetText = findViewById(R.id.tv_reset);
        recordLayout.setOnClickListener(this);
        finishButton.setOnClickListener(this);

        audioView = findViewById(R.id.audioView);
    }

    /**
     * Stops the recorder and puts the flags, icon and label back to idle; the MediaPlayer and the
     * reset and finish controls are left as they are.
     */
    private void stopRecording() {
        recorder.stop();
        playing = false;
        recording = false;
        recordIcon.setImageResource(R.drawable.ic_mic_black_24dp);
        recordText.setText("开始录制");
    }

    private void initRecorder() {
        // The recorder is initialised with the application instance rather than this activity.
        recorder.init(BaseApplication.getInstance(), false);
        // Output is WAV at 16000 Hz with 16-bit PCM samples. Each changeRecordConfig call reads
        // the recorder's current config, alters one setting and hands it back.
        recorder.changeFormat(RecordConfig.RecordFormat.WAV);

        recorder.changeRecordConfig(recorder.getRecordConfig().setSampleRate(16000));
        recorder.changeRecordConfig(recorder.getRecordConfig().setEncodingConfig(AudioFormat.ENCODING_PCM_16BIT));

        // Recordings are written to the app cache directory until a save moves them into the
        // record group directory.
        recorder.changeRecordDir(FileUtils.getCacheDir() + "/");

        setRecorderListeners();
        // Asks for storage and microphone access. The denied callback closes the activity, while
        // the granted callback does nothing, since recording starts only on a later tap.
        PermissionRequestImpl.ofActivity(this)
                .setRequestCode(321)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO)
                .setCallback(new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onGranted(int requestCode, String... permissions) {

                    }

                    @Override
                    public void onDenied(int requestCode, String... permissions) {
                        RecordActivity.this.finish();
                    }
                })
                .request();
    }

    /**
     * onResult stores the finished file's path for the finish button and for playback, and onData
     * passes each captured buffer to audioView.setWaveData.
     */
    private void setRecorderListeners() {
        recorder.setRecordResultListener(new RecordResultListener() {
            @Override
            public void onResult(File file) {
                filePath = file.getAbsolutePath();
            }
        });
        recorder.setRecordDataListener(new RecordDataListener() {
            @Override
            public void onData(byte[] data) {
                audioView.setWaveData(data);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Reset stops any capture and playback, clears the path and hides the reset and finish
            // controls, so the screen is back to idle with nothing to save.
            case R.id.iv_reset:
                recorder.stop();
                recordIcon.setImageResource(R.drawable.ic_mic_black_24dp);
                recordText.setText("开始录制");
                recording = false;
                playing = false;
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                if (mediaPlayer != null) {
                    mediaPlayer = null;
                }
                filePath = "";
                setControlsVisible(false);
                break;
            case R.id.iv_finish:
                // filePath is filled only after a recording has stopped and the recorder has
                // reported the file, so tapping finish during a capture gives the toast.
                if (!TextUtils.isEmpty(filePath)) {
                    showSaveDialog();
                } else {
                    ToastUtil.showSystemToast("请录制完成再保存");
                }
                break;
            case R.id.rl_record:
                // Start recording, then stop it, then play back the recorded file
                if (playing) {
                    recordIcon.setImageResource(R.drawable.ic_pause_black_24dp);
                    recordText.setText("正在播放");
                    recording = false;
                    playing = true;
                    playRecording(filePath);
                } else {
                    // From idle, the first tap starts the capture. The second tap stops it, which
                    // makes the recorder report the file to onResult, and reveals the reset and
                    // finish controls.
                    if (recording) {
                        recorder.stop();
                        recordIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                        recordText.setText("点击播放");
                        recording = false;
                        playing = true;
                        setControlsVisible(true);
                    } else {
                        recorder.start();
                        recordIcon.setImageResource(R.drawable.ic_pause_black_24dp);
                        recordText.setText("正在录制");
                        recording = true;
                        playing = false;
                    }
                }
                break;
        }
    }

    /**
     * Builds a dialog holding a name field and three buttons. Cancel only closes it. Save moves
     * the recording to the record group directory as name plus ".wav". The positive button does
     * the same move and then opens SelectVoiceFloderActivity with the name and the new path. Both
     * actions reject an empty name with a toast.
     */
    private void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (AppConfig.showUploadOption){
            builder.setTitle("保存和上传");
            uploadLabel = "上传";
        } else {
            builder.setTitle("保存");
            uploadLabel = "";
        }

        AlertDialog dialog = builder.create();
        final View view = View.inflate(context, R.layout.dialog_edit, null);
        dialog.setView(view);
        final EditText input = view.findViewById(R.id.et_input);

        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileName = input.getText().toString();
                if (!TextUtils.isEmpty(fileName)) {
                    // For the input "memo", the file is moved to getRecordGroupDir() +
                    // "/memo.wav", and filePath follows it only when renameFile returns true.
                    if (FileUtils.renameFile(filePath, FileUtils.getRecordGroupDir() + "/" + fileName + ".wav")) {
                        filePath = FileUtils.getRecordGroupDir() + "/" + fileName + ".wav";
                    }
                    ToastUtil.showSystemToast("已保存至我的录音分组");

                } else {
                    ToastUtil.showBottomToast("语音名字不能为空");
                }
            }
        });

        dialog.setButton(AlertDialog.BUTTON_POSITIVE, uploadLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String fileName = input.getText().toString();
                if (!TextUtils.isEmpty(fileName)) {
                    String wavName = fileName + ".wav";
                    String localPath = FileUtils.getRecordGroupDir() + "/" + wavName;
                    // SelectVoiceFloderActivity receives wavName and localPath whatever renameFile
                    // returned; only filePath depends on the result.
                    if (FileUtils.renameFile(filePath, FileUtils.getRecordGroupDir() + "/" + fileName + ".wav")) {
                        filePath = localPath;
                    }
                    SelectVoiceFloderActivity.start(context, wavName, localPath, true);
                } else {
                    ToastUtil.showBottomToast("语音名字不能为空");
                }
            }
        });

        dialog.show();
    }

    /**
     * Releases any earlier player, then prepares a new one asynchronously and starts it from the
     * prepared callback.
     */
    private void playRecording(String filePath) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            if (mediaPlayer != null) {
                mediaPlayer = null;
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(filePath);
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // On completion the player is released and the icon and label return to the play
            // prompt, and playing stays true so the next tap replays.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    if (mediaPlayer != null) {
                        mediaPlayer = null;
                    }
                    recordIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    recordText.setText("点击播放");

                    recording = false;
                    playing = true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            recordIcon.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            recordText.setText("点击播放");
        }
    }

    /**
     * Shows or hides the reset and finish buttons together with their labels. GONE removes them
     * from the layout entirely.
     */
    private void setControlsVisible(boolean visible) {
        resetButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        resetText.setVisibility(visible ? View.VISIBLE : View.GONE);
        finishButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        finishText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any player still held when the activity is destroyed; a running capture was
        // already stopped in onStop.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer = null;
        }
    }
}
