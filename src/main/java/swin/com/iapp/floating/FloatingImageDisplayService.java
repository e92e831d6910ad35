/*
 * Runs a draggable overlay icon. Tapping it opens a panel listing the group folders and the voices
 * of the chosen one. Tapping a voice's icon previews it, and a second tap stops it. Tapping its
 * name copies it, after the saved delay, into the voice directory of the platform picked in prefs,
 * transcoding it when the AppConfig switches ask for that. onCreate prepares the window parameters
 * that the later methods use. onDestroy cancels queued work, stops playback and removes both
 * windows.
 */
package swin.com.iapp.floating;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.coder.ffmpeg.call.CommonCallBack;
import com.coder.ffmpeg.jni.FFmpegCommand;
import com.coder.ffmpeg.utils.FFmpegUtils;
import com.zly.media.silk.SilkDecoder;

import java.io.File;
import java.util.List;

import swin.com.iapp.AppConfig;
import swin.com.iapp.R;
import swin.com.iapp.adapter.FloatingFolderAdapter;
import swin.com.iapp.adapter.FloatingVoiceAdapter;
import swin.com.iapp.bean.FileInfoBean;
import swin.com.iapp.bean.FloderFileBean;
import swin.com.iapp.util.AudioPlayTask;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * 悬浮窗：可拖动的小图标，点开后列出分组和语音；点图标试听，点名称把语音放进目标应用的语音目录
 */
public class FloatingImageDisplayService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy. It is static, so other classes can check whether
     * the service is running; it cannot be bound.
     */
    public static boolean isStarted = false;

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager.LayoutParams panelParams;
    private View floatingView;
    private View panelView;
    private boolean panelShowing = false;
    private FloatingFolderAdapter folderAdapter;
    private FloatingVoiceAdapter voiceAdapter;
    /**
     * Created with the service, so it posts to the main thread. Delayed sends and result toasts
     * run through it, and onDestroy drops whatever is still queued.
     */
    private Handler handler = new Handler();

    private MediaPlayer mediaPlayer;
    private AudioTrack audioTrack;
    private AudioPlayTask audioPlayTask;
    /**
     * Path of the voice now playing. playAudio clears it when the same path is tapped again, and
     * the completion callbacks clear it when playback ends.
     */
    private String currPath;

    @Override
    public void onCreate() {
        super.onCreate();
        isStarted = true;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android 8.0 on, and older versions
        // use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // The icon window never takes focus, so keys go to the app underneath, and touches outside
        // it pass through.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // Top-left gravity makes x and y plain pixel offsets from the screen corner, which the
        // drag listener shifts directly. The icon starts 300 px down the left edge.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 300;
        panelParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        panelParams.gravity = Gravity.CENTER;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every start request, and this check stops a repeat start from
        // adding a second icon.
        if (floatingView == null) {
            showFloatingWindow();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void showFloatingWindow() {
        floatingView = LayoutInflater.from(this).inflate(R.layout.layout_floating_icon, null);
        ImageView iconView = floatingView.findViewById(R.id.iv_floating_icon);
        ImageView pendantView = floatingView.findViewById(R.id.iv_floating_pendant);
        String iconPath = PrefsUtil.getString(this, "floating_icon", "");
        if (TextUtils.isEmpty(iconPath)) {
            iconView.setImageResource(R.mipmap.ic_launcher);
        } else {
            Glide.with(this).load(iconPath).into(iconView);
        }
        int pendantIcon = PrefsUtil.getInt(this, "pendant_icon", 0);
        String pendant = PrefsUtil.getString(this, "pendant", "");
        String pendantImage = PrefsUtil.getString(this, "pendant_image", "");
        // Pendant choice: with no "pendant" value, use "pendant_image" if it is set. An http value
        // is loaded as an image. Any other value uses the resource id saved as "pendant_icon", and
        // an id of 0 leaves the pendant empty.
        if (TextUtils.isEmpty(pendant)) {
            if (!TextUtils.isEmpty(pendantImage)) {
                Glide.with(this).load(pendantImage).into(pendantView);
            }
        } else if (pendant.startsWith("http")) {
            Glide.with(this).load(pendant).into(pendantView);
        } else if (pendantIcon != 0) {
            pendantView.setImageResource(pendantIcon);
        }
        // The touch listener consumes every event, so this click listener is reached only through
        // performClick on a lift without a move.
        floatingView.setOnTouchListener(new FloatingOnTouchListener());
        floatingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePanel();
            }
        });
        windowManager.addView(floatingView, layoutParams);
    }

    /**
     * A tap while the panel is showing closes it. Otherwise the panel is built on first use, and
     * each time it opens the folder list is reloaded and the default group is shown.
     */
    private void togglePanel() {
        if (panelShowing) {
            windowManager.removeView(panelView);
            panelShowing = false;
            return;
        }
        if (panelView == null) {
            panelView = LayoutInflater.from(this).inflate(R.layout.layout_floating_panel, null);
            RecyclerView floderList = panelView.findViewById(R.id.rv_floating_floder);
            RecyclerView voiceList = panelView.findViewById(R.id.rv_floating_voice);
            floderList.setLayoutManager(new LinearLayoutManager(this));
            voiceList.setLayoutManager(new LinearLayoutManager(this));
            folderAdapter = new FloatingFolderAdapter(this);
            voiceAdapter = new FloatingVoiceAdapter(this, false);
            floderList.setAdapter(folderAdapter);
            voiceList.setAdapter(voiceAdapter);
            folderAdapter.setListener(new FloatingFolderAdapter.FloatingFolderListener() {
                @Override
                public void onFolderSelected(String folderName) {
                    loadVoices(folderName);
                }
            });
            voiceAdapter.setListener(new FloatingVoiceAdapter.FloatingVoiceListener() {
                @Override
                public void onIconClick(String filePath) {
                    playAudio(filePath);
                }

                @Override
                public void onNameClick(String name, String filePath, int position) {
                    sendVoice(filePath);
                }
            });
            panelView.findViewById(R.id.tv_floating_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    togglePanel();
                }
            });
        }
        // The default group appears as a row holding only its name, placed first. loadVoices maps
        // that name to getDefaultGroupDir.
        List<FloderFileBean> floders = FileUtils.listFolders(FileUtils.getGroupDir());
        floders.add(0, new FloderFileBean("默认分组"));
        folderAdapter.replaceItems(floders);
        loadVoices("默认分组");
        windowManager.addView(panelView, panelParams);
        panelShowing = true;
    }

    /**
     * Chooses the listing by folder name. The default group lists getDefaultGroupDir recursively,
     * "QQ闪照" lists only its jpg files, and any other name lists that subfolder of the group dir
     * recursively.
     */
    private void loadVoices(String folderName) {
        List<FileInfoBean> list;
        if (TextUtils.equals("默认分组", folderName)) {
            list = FileUtils.listFilesRecursive(FileUtils.getDefaultGroupDir(), "");
        } else if (TextUtils.equals("QQ闪照", folderName)) {
            list = FileUtils.listJpgFiles(FileUtils.getGroupDir() + "/" + folderName);
        } else {
            list = FileUtils.listFilesRecursive(FileUtils.getGroupDir() + "/" + folderName, "");
        }
        voiceAdapter.replaceItems(list);
    }

    /**
     * 按MainActivity记下的平台(user_click_tag及各user_*)找出目标应用的语音目录,没有则返回null
     */
    private File getTargetDir() {
        // Most cases only choose a path relative to the storage root, which is joined at the end.
        // The "kuolie" and "wechat" cases return a full File at once. An unknown or empty tag, or
        // a directory that resolves to "", ends in null. For example, tag "qq", user_qq "1001" and
        // qqDir "d" give <storage>/d/1001/ptt.
        String tag = PrefsUtil.getString(this, "user_click_tag", "");
        String qq = PrefsUtil.getString(this, "user_qq", "");
        String dir = "";
        switch (tag) {
            case "qq":
                dir = TextUtils.isEmpty(qq) || TextUtils.isEmpty(AppConfig.qqDir) ? "" : AppConfig.qqDir + "/" + qq + "/ptt";
                break;
            case "kuolie":
                return TextUtils.isEmpty(qq) ? null : new File(FileUtils.getQqPttDirFor(qq, false, true));
            case "wechat":
                // Uses the first entry of FileUtils.uinList, and an empty or null list gives null.
                if (FileUtils.uinList == null || FileUtils.uinList.isEmpty()) {
                    return null;
                }
                boolean eleven = TextUtils.equals(AppConfig.androidEleven, "1");
                String wxDir = eleven ? AppConfig.wxNewDir : AppConfig.wxOldDir;
                // An empty configured directory falls back to getWeChatMsgDir, whose result is
                // used as it is. Otherwise the configured directory is placed under the storage
                // root.
                return new File((TextUtils.isEmpty(wxDir) ? FileUtils.getWeChatMsgDir(eleven) : FileUtils.getStoragePath() + "/" + wxDir)
                        + "/" + FileUtils.uinList.get(0) + "/voice2");
            case "soul":
                String soulType = PrefsUtil.getString(this, "user_soul_type", "");
                dir = TextUtils.equals("soul_chat", soulType) ? AppConfig.soulChatDir
                        : TextUtils.equals("soul_dynamic", soulType) ? AppConfig.soulDynamicDir : AppConfig.soulDir;
                break;
            case "zuiyou":
                // The first non-empty pref in this order wins, and with none set the result is ""
                // and so null.
                dir = isSet("user_zuiyou_chat") ? AppConfig.zuiyouChatDir
                        : isSet("user_zuiyou_dynamic") ? AppConfig.zuiyouDynamicDir
                        : isSet("user_zuiyou_comment") ? AppConfig.zuiyouCommentDir : "";
                break;
            case "huohua":
                dir = isSet("user_huohua_dynamic") ? AppConfig.huahuaDynamicDir
                        : isSet("user_huohua_comment") ? AppConfig.huahuaCommentDir : "";
                break;
            case "pipi":
                dir = isSet("user_pp_chat") ? AppConfig.pipiChatDir
                        : isSet("user_pp_comment") ? AppConfig.pipiCommentDir : "";
                break;
            case "bixin":
                dir = AppConfig.bixinChatDir;
                break;
            case "yiguan":
                dir = AppConfig.yiguanChatDynamicDir;
                break;
            case "dingtalk":
                dir = TextUtils.isEmpty(AppConfig.ddDir) ? FileUtils.DINGTALK_DATA_DIR : AppConfig.ddDir;
                break;
            case "qqzone":
                dir = TextUtils.isEmpty(AppConfig.qqZoneDir) ? FileUtils.QZONE_DATA_DIR : AppConfig.qqZoneDir;
                break;
            case "shanzhao":
                dir = AppConfig.shanzhaoDir;
                break;
        }
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        return new File(FileUtils.getStoragePath(), dir);
    }

    private boolean isSet(String key) {
        return !TextUtils.isEmpty(PrefsUtil.getString(this, key, ""));
    }

    private void sendVoice(final String filePath) {
        // The "other" tag needs no target directory and shares at once, without the delay.
        if (TextUtils.equals("other", PrefsUtil.getString(this, "user_click_tag", ""))) {
            // 其他:没有目标应用,交给系统的分享面板由用户选
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("audio/*");
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, "swin.com.iapp.fileprovider", new File(filePath)));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service, and the read
            // grant lets the chosen app open the content URI.
            startActivity(Intent.createChooser(intent, "分享").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return;
        }
        final File dir = getTargetDir();
        if (dir == null) {
            ToastUtil.showBottomToast("请先选择要使用的平台");
            return;
        }
        // delay_time is in seconds, so 3 posts the copy 3000 ms later. A value of 0 still posts
        // the copy rather than running it inline. onDestroy cancels a copy that has not run yet.
        int delay = PrefsUtil.getInt(this, "delay_time", 0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                putVoice(filePath, dir);
            }
        }, delay * 1000L);
    }

    /**
     * QQ、微信要silk,Soul要pcm(聊天/瞬间各自的采样率),由服务端的autoQQSilk/autoWeChat/autoSoul开启转码;其余原样放入。
     * Android 11(androidEleven)起Android/data下的目录只能经授权的文档树写入:转码结果先放在缓存目录
     */
    private void putVoice(final String filePath, File dir) {
        // When androidEleven is "1" and the target lies under Android/data, the copy goes through
        // the document tree, addressed by the path below the storage root. For example,
        // <storage>/Android/data/p/v gives "/Android/data/p/v". Otherwise treeDir is null and
        // files go straight into dir.
        final String treeDir = TextUtils.equals(AppConfig.androidEleven, "1")
                && dir.getPath().startsWith(FileUtils.getStoragePath() + "/Android/data/")
                ? dir.getPath().substring(FileUtils.getStoragePath().length()) : null;
        final File outDir = treeDir == null ? dir : getCacheDir();
        outDir.mkdirs();
        String tag = PrefsUtil.getString(this, "user_click_tag", "");
        String name = new File(filePath).getName();
        int pointIndex = name.lastIndexOf(".");
        // Strips the last extension, so "hi.mp3" gives "hi". A name with no dot, or whose only dot
        // comes first, is kept whole.
        String baseName = pointIndex > 0 ? name.substring(0, pointIndex) : name;
        String tmpPath = getCacheDir() + File.separator + "floatingTransfer.tmp";
        final String pcmPath = getCacheDir() + File.separator + "floatingTransfer.pcm";
        boolean isQq = TextUtils.equals("qq", tag) || TextUtils.equals("kuolie", tag);
        // Transcoding runs only when the matching AppConfig switch is on and the file is not
        // already silk. The silk output is named ".slk" for the qq tags and ".amr" for "wechat".
        if (((isQq && AppConfig.autoQQSilk) || (TextUtils.equals("wechat", tag) && AppConfig.autoWeChat))
                && !FileUtils.isSilkHeader(filePath)) {
            final String outPath = outDir + File.separator + baseName + (isQq ? ".slk" : ".amr");
            // Runs synchronously on the main thread before FFmpeg starts; FFmpeg then decodes this
            // copy at tmpPath into PCM at pcmPath.
            FileUtils.copyFileChannel(filePath, tmpPath);
            FFmpegCommand.runCmd(FFmpegUtils.decodeAudio(tmpPath, pcmPath), new CommonCallBack() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete() {
                    // Silk encoding runs on its own thread. The PCM is then deleted whether or not
                    // encoding worked, and the result goes to notifyResult.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean result = new File(pcmPath).exists() && SilkDecoder.encode(pcmPath, outPath);
                            new File(pcmPath).delete();
                            notifyResult(deliver(result, outPath, treeDir));
                        }
                    }).start();
                }
            });
        } else if (TextUtils.equals("soul", tag) && AppConfig.autoSoul && !FileUtils.isSoulFile(filePath)) {
            // Only the dynamic type uses its own sample-rate pref and the ".48k_soul" name. Any
            // other type is handled as chat, named ".16k_soul". Both rates default to 16000.
            boolean dynamic = TextUtils.equals("soul_dynamic", PrefsUtil.getString(this, "user_soul_type", ""));
            int sampleRate = dynamic ? PrefsUtil.getInt(this, "soul_dynamic_samplerate", 16000)
                    : PrefsUtil.getInt(this, "soul_chat_samplerate", 16000);
            final String outPath = outDir + File.separator + baseName + (dynamic ? ".48k_soul" : ".16k_soul");
            FileUtils.copyFileChannel(filePath, tmpPath);
            FFmpegCommand.runCmd(FFmpegUtils.decodeAudio(tmpPath, pcmPath, sampleRate), new CommonCallBack() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete() {
                    // The decoded PCM itself is renamed into outDir rather than encoded. A missing
                    // PCM file or a failed rename reports failure.
                    notifyResult(deliver(new File(pcmPath).exists() && FileUtils.renameFile(pcmPath, outPath), outPath, treeDir));
                }
            });
        } else {
            // Without transcoding, the file keeps its name and is copied as it is, either into dir
            // or through the document tree.
            notifyResult(treeDir == null ? FileUtils.copyFileChannel(filePath, dir + File.separator + name)
                    : FileUtils.copyFileToDocument(this, new File(filePath), treeDir));
        }
    }

    /** 经文档树放入时把缓存目录里的转码结果复制过去并删除 */
    private boolean deliver(boolean made, String outPath, String treeDir) {
        // If nothing was made, or no tree is needed, the result stands. Otherwise the cache copy
        // is deleted after the tree copy, whichever way that went, and the tree copy decides the
        // result.
        if (!made || treeDir == null) {
            return made;
        }
        boolean sent = FileUtils.copyFileToDocument(this, new File(outPath), treeDir);
        new File(outPath).delete();
        return sent;
    }

    /**
     * Posted through the handler because callers include the FFmpeg callbacks and the encoding
     * thread.
     */
    private void notifyResult(final boolean success) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showBottomToast(success ? "发送成功" : "发送失败，请重新启动悬浮窗");
            }
        });
    }

    /**
     * Always stops current playback first. stopAudio leaves currPath unchanged, so a tap on the
     * voice already playing only stops it.
     */
    private void playAudio(String filePath) {
        stopAudio();
        if (TextUtils.equals(currPath, filePath)) {
            currPath = "";
            return;
        }
        try {
            // Plain voice files without an amr or silk header go to MediaPlayer, which starts once
            // prepared. Silk data and soul files are handed to AudioPlayTask with an AudioTrack.
            // Anything else only shows a toast, after the earlier playback has already stopped.
            if (FileUtils.isPlainVoiceFile(filePath) && !FileUtils.isAmrOrSilkHeader(filePath)) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(filePath);
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer player) {
                        player.start();
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        currPath = "";
                    }
                });
            } else if (FileUtils.isSilkHeader(filePath) || FileUtils.isSoulFile(filePath)) {
                // Uses 16000 for a soul 16k file, 48000 for a soul 48k file, and 24000 for the
                // rest, which here means silk.
                int sampleRateInHz = FileUtils.isSoul16kFile(filePath) ? 16000 : FileUtils.isSoul48kFile(filePath) ? 48000 : 24000;
                // The minimum buffer for mono 16-bit at that rate sizes the track and is also
                // passed to AudioPlayTask.
                int bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
                audioPlayTask = new AudioPlayTask(audioTrack, filePath, bufferSize);
                audioPlayTask.setListener(new AudioPlayTask.PlaybackListener() {
                    @Override
                    public void onFinished() {
                        currPath = "";
                    }
                });
                audioPlayTask.execute();
            } else {
                ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
                return;
            }
            currPath = filePath;
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
        }
    }

    /**
     * Releases whatever player exists, and the task is cancelled before the track it writes to is
     * released.
     */
    private void stopAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (audioPlayTask != null) {
            audioPlayTask.cancel(true);
            audioPlayTask = null;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStarted = false;
        handler.removeCallbacksAndMessages(null);
        stopAudio();
        // Each window is removed only while it is attached.
        if (panelShowing) {
            windowManager.removeView(panelView);
            panelShowing = false;
        }
        if (floatingView != null) {
            windowManager.removeView(floatingView);
            floatingView = null;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // 拖动图标;没有移动的抬起算作点击
    private class FloatingOnTouchListener implements View.OnTouchListener {
        /**
         * Last raw touch position, updated on each drag step, and whether this gesture has moved
         * past the slop.
         */
        private int x;
        private int y;
        private boolean moved;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    moved = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // A 5 px slop on either axis lets a shaky tap still count as a click. Once
                    // passed, moved stays true until the next down.
                    if (Math.abs(nowX - x) > 5 || Math.abs(nowY - y) > 5) {
                        moved = true;
                    }
                    if (moved) {
                        // Adds the change since the last event to the window position, then makes
                        // this point the new reference. A down at (100, 500) followed by a move to
                        // (110, 500) shifts the icon 10 px right.
                        layoutParams.x = layoutParams.x + nowX - x;
                        layoutParams.y = layoutParams.y + nowY - y;
                        x = nowX;
                        y = nowY;
                        windowManager.updateViewLayout(view, layoutParams);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        view.performClick();
                    }
                    break;
            }
            return true;
        }
    }
}
