/*
 * Base activity for voice screens that shares one loading dialog, trial playback, downloading
 * voices into user groups, reporting and a few notice dialogs. playVoice stops whatever is
 * playing, then either plays through a MediaPlayer or hands a local file to playLocalFile, which
 * streams PCM through an AudioTrack fed by an AudioPlayTask; remote SILK/SLK/Soul files go through
 * downloadAndPlay into the cache first. currentUrl holds the source being played, so a second tap
 * on the same item stops it. stopHandler's message 208 ends a preview after prePlayTime
 * milliseconds. Downloads start in fetchDownloadUrl or showBatchDownloadDialog, pass through the
 * group dialog, and save into a group directory after isInsideDir has checked the file name.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.adapter.FolderDialogAdapter;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.DownloadUrlBean;
import swin.com.iapp.bean.FloderFileBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.permission.PermissionRequest;
import swin.com.iapp.permission.PermissionRequestImpl;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.AudioPlayTask;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * 语音相关页面的基类：加载框、试听、下载到分组、举报、公告弹窗
 */
public class BaseVoiceActivity extends BaseActivity {

    // Used by subclasses too (SelectVoiceFloderActivity reads a file's duration with it)
    protected MediaPlayer mediaPlayer;
    // Playback task for formats played through AudioTrack
    private AudioPlayTask playerTask;
    /**
     * Track that playerTask writes into; it exists only between playLocalFile and the next
     * stopPlayback.
     */
    private AudioTrack audioTrack;
    /**
     * Source of the current playback, or empty once playback ends, stops or fails; playVoice
     * compares against it to tell a repeat tap (stop) from a new item.
     */
    private String currentUrl;
    /**
     * Minimum buffer size computed for the last AudioTrack, also passed to its AudioPlayTask.
     */
    private int bufferSize;

    /**
     * Created lazily once and reused for every loading message; cancelable so the user can close
     * it while a request is still running.
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept across dialogs: each group dialog reuses it, and refreshFolders replaces its items.
     */
    private FolderDialogAdapter folderAdapter;

    protected void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(message);
        // Any exception from show is caught and printed, so a failed show never aborts the
        // caller's request.
        try {
            loadingDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updateLoading(String message) {
        // Only changes the text of an existing dialog; before the first showLoading it does
        // nothing.
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
        }
    }

    protected void dismissLoading() {
        // Does nothing if no dialog was ever created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Play a voice (trial listen); tapping the playing item again stops it
     *
     * @param voiceName   voice name for cache
     * @param url         the voice URL or path
     * @param prePlayTime preview time in milliseconds, used for the auto-stop timer (0: none)
     */
    protected void playVoice(String voiceName, String url, final int prePlayTime) {
        try {
            // Clears a pending 208 timer first, so the previous preview's timer cannot stop the
            // new one.
            stopHandler.removeCallbacksAndMessages(null);
            // Playback stops before the URL comparison, so tapping the playing item stops it and
            // clears currentUrl instead of restarting it.
            stopPlayback();
            if (TextUtils.equals(currentUrl, url)) {
                currentUrl = "";
                return;
            }
            // Route by format: AudioTrack for SLK/AMR files with an AMR/SILK header, MediaPlayer for
            // directly playable formats, AudioTrack for the others
            if ((FileUtils.isSlkFile(url) || FileUtils.isAmrFile(url)) && FileUtils.isAmrOrSilkHeader(url)) {
                playLocalFile(url, prePlayTime);
            } else if (FileUtils.isPlainVoiceFile(url)) {
                // currentUrl is set before preparing, so a tap on the same item while it loads
                // counts as a stop tap.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(url);
                // prepareAsync returns at once; playback starts in onPrepared, after the loading
                // dialog is dismissed.
                mediaPlayer.prepareAsync();
                currentUrl = url;
                showLoading("语音加载中...");
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        dismissLoading();
                        mp.start();
                        if (prePlayTime > 0) {
                            // The preview timer starts only when sound starts, so preparation time
                            // does not count against the preview.
                            stopHandler.sendEmptyMessageDelayed(208, prePlayTime);
                        }
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // On natural end, currentUrl is cleared so the next tap on the same item
                        // plays it again, and the player is released.
                        currentUrl = "";
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                });
            } else if (FileUtils.isSilkFile(url) || FileUtils.isSlkFile(url) || FileUtils.isSoulFile(url)) {
                // Remote files are cached first, then played via AudioTrack
                if (url.startsWith("http")) {
                    // Remote files are cached under the cache directory before playing; local
                    // paths play directly.
                    downloadAndPlay(voiceName, url, prePlayTime);
                } else {
                    playLocalFile(url, prePlayTime);
                }
            } else {
                ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
            }
        } catch (Exception e) {
            e.printStackTrace();
            dismissLoading();
            ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
        }
    }

    /**
     * Releases each playback object that exists and nulls it; clearing currentUrl and the 208
     * timer is left to the callers.
     */
    private void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (playerTask != null) {
            playerTask.cancel(true);
            // The listener is dropped so the stopped task's onFinished cannot clear currentUrl
            // that now belongs to a newer playback.
            playerTask.clearListener();
            playerTask = null;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    private void downloadAndPlay(String voiceName, String url, final int prePlayTime) {
        // Set at once, so a second tap on this item while it downloads is treated as a stop tap.
        currentUrl = url;
        // Cache name is a dot, the voice name and the URL's extension from its last dot: voiceName
        // "hello" with a URL ending in "b.silk" gives ".hello.silk". A URL with no dot makes
        // substring(-1) throw, which playVoice catches and answers with the not-supported toast.
        String cacheFileName = "." + voiceName + url.substring(url.lastIndexOf("."));
        // Rejects names that resolve outside the cache directory, such as a voiceName containing
        // "../".
        if (!isInsideDir(FileUtils.getCacheDir(), cacheFileName)) {
            currentUrl = "";
            ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
            return;
        }
        String cachePath = FileUtils.getCacheDir() + "/" + cacheFileName;
        // A cached file of non-zero size is reused without any request; a zero-size file counts as
        // absent.
        if (FileUtils.getFileSizeKb(cachePath) > 0) {
            playLocalFile(cachePath, prePlayTime);
            return;
        }
        showLoading("加载中...");
        GetRequest<File> request = OkGo.get(url);
        request.tag(this);
        request.execute(new FileCallback(FileUtils.getCacheDir(), cacheFileName) {
            @Override
            public void onSuccess(Response<File> response) {
                dismissLoading();
                String filePath = response.body().getAbsolutePath();
                // A non-200 response is still written to the cache file; it is deleted so the size
                // check at the top does not later replay it as a voice.
                if (response.code() == 200) {
                    playLocalFile(filePath, prePlayTime);
                } else {
                    FileUtils.deleteFile(filePath);
                    ToastUtil.showBottomToast("操作太过频繁，先休息一下吧！");
                }
            }

            @Override
            public void onError(Response<File> response) {
                // A failed download starts no playback; the toast asks the user to download the
                // voice first.
                ToastUtil.showBottomToast("请先下载该语音，然后再播放试听！");
                dismissLoading();
            }
        });
    }

    private void playLocalFile(String filePath, int prePlayTime) {
        try {
            // Rate chosen by file kind: Soul 16k files play at 16000 Hz, Soul 48k at 48000 Hz,
            // every other file at 24000 Hz.
            int sampleRate = FileUtils.isSoul16kFile(filePath) ? 16000
                    : FileUtils.isSoul48kFile(filePath) ? 48000
                    : 24000;
            bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // ERROR_BAD_VALUE means the platform rejected these mono 16-bit parameters, so nothing
            // is created.
            if (bufferSize == AudioTrack.ERROR_BAD_VALUE) {
                ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
                return;
            }
            // Streaming mode: the task writes PCM into the track as it reads the file, instead of
            // loading it all first.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize, AudioTrack.MODE_STREAM);
            playerTask = new AudioPlayTask(audioTrack, filePath, bufferSize);
            playerTask.execute(new Void[0]);
            playerTask.setListener(new AudioPlayTask.PlaybackListener() {
                @Override
                public void onFinished() {
                    // Clears currentUrl when the task finishes, so a later tap on the same item
                    // replays it.
                    currentUrl = "";
                }
            });
            // Same 208 preview timer as the MediaPlayer path, here counted from the moment the
            // task is started.
            if (prePlayTime > 0) {
                stopHandler.sendEmptyMessageDelayed(208, prePlayTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // currentUrl is cleared so the next tap on this item tries again instead of being
            // treated as a stop.
            currentUrl = "";
            ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
        }
    }

    // Stops the preview once its allowed time has elapsed
    private Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 208 is the preview timer: it clears currentUrl, stops playback and shows the
            // pre_play_desc text in a dialog with only a close button.
            if (msg.what == 208) {
                currentUrl = "";
                stopPlayback();
                new AlertDialog.Builder(context)
                        .setTitle("提示")
                        .setMessage(getResources().getString(R.string.pre_play_desc))
                        .setPositiveButton("关闭", null).create().show();
            }
        }
    };

    /**
     * Ask the server for the download address of a voice, then pick the group to save it in
     */
    protected void fetchDownloadUrl(final String voiceId) {
        // Request envelope: common params plus the voice id, serialised to JSON, AES-encrypted
        // with AES_KEY and sent as the single "key" field; the answer's data is decrypted with the
        // same key.
        showLoading("加载中...");
        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        params.put("id", voiceId);
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(params)));
        OkGo.<BaseResultEntity<String>>post("https://api.voicepack.example/voice/v2/getDownloadUrl")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        // isDestroyed guards against opening dialogs on an activity that has
                        // already finished.
                        if (response == null || response.body() == null || isDestroyed()) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // Result codes: 00000 success, 88888 VIP dialog, 11111 update dialog,
                        // 66666 wrong-tip dialog, 11113 bind-mobile page, any other code shows the
                        // server message.
                        if (TextUtils.equals("00000", code)) {
                            String encryptedData = response.body().getData();
                            if (!TextUtils.isEmpty(encryptedData)) {
                                String decrypted = AesUtil.decrypt(AppConfig.AES_KEY, encryptedData);
                                DownloadUrlBean downloadBean = JsonUtil.fromJson(decrypted, DownloadUrlBean.class);
                                if (downloadBean != null) {
                                    // With both storage permissions the group picker opens;
                                    // otherwise the permissions are requested under request code
                                    // 321.
                                    if (PermissionRequestImpl.hasPermissions(context,
                                            "android.permission.WRITE_EXTERNAL_STORAGE",
                                            "android.permission.READ_EXTERNAL_STORAGE")) {
                                        showFolderPicker(downloadBean.getVoiceName(), downloadBean.getDownLoadUrl(), voiceId);
                                    } else {
                                        PermissionRequestImpl.ofActivity(BaseVoiceActivity.this)
                                                .setRequestCode(321)
                                                .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                                                        "android.permission.READ_EXTERNAL_STORAGE")
                                                .setCallback(new PermissionRequest.PermissionCallback() {
                                                    @Override
                                                    public void onDenied(int requestCode, String... permissions) {
                                                    }

                                                    @Override
                                                    public void onGranted(int requestCode, String... permissions) {
                                                    }
                                                }).request();
                                    }
                                }
                            }
                        } else if (TextUtils.equals("88888", code)) {
                            showVipDialog(message);
                        } else if (TextUtils.equals("11111", code)) {
                            showUpdateDialog(message);
                        } else if (TextUtils.equals("66666", code)) {
                            showWrongTipDialog(message);
                        } else if (TextUtils.equals("11113", code)) {
                            BindMobileActivity.start(context);
                        } else {
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                    }
                });
    }

    /**
     * Pick a group (or create one) and download the voice into it
     */
    protected void showFolderPicker(final String voiceName, final String url, final String voiceId) {
        // Downloads the single voice into whichever group the user picks.
        showGroupDialog(new FolderDialogAdapter.FolderSelectListener() {
            @Override
            public void onFolderSelected(String folderName) {
                downloadFile(folderName, voiceName, url);
            }
        });
    }

    /**
     * Pick a group (or create one) and download every voice of the list into it
     */
    protected void showBatchDownloadDialog(final List<DownloadUrlBean> voices) {
        showGroupDialog(new FolderDialogAdapter.FolderSelectListener() {
            @Override
            public void onFolderSelected(String folderName) {
                showLoading("语音下载中...");
                // The batch starts at index 0 with 0 saved; one loading dialog covers the whole
                // batch and downloadNext updates its text per item.
                downloadNext(folderName, voices, 0, 0);
            }
        });
    }

    private void showGroupDialog(final FolderDialogAdapter.FolderSelectListener listener) {
        if (folderAdapter == null) {
            folderAdapter = new FolderDialogAdapter(context);
        }
        // A new dialog is built on each call, but the shared adapter and its list are reused.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("下载至").create();
        View dialogView = View.inflate(context, R.layout.dialog_list, null);
        dialog.setView(dialogView);
        RecyclerView folderList = (RecyclerView) dialogView.findViewById(R.id.rv_recycleview);
        Button createFolderBtn = (Button) dialogView.findViewById(R.id.btn_create);
        folderList.setLayoutManager(new LinearLayoutManager(context));
        folderList.setItemAnimator(new DefaultItemAnimator());
        folderList.setAdapter(folderAdapter);
        // Folders are reread before showing, so groups created since the last dialog appear.
        refreshFolders();
        // The adapter's listener is replaced on each call, so a selection closes this dialog and
        // goes to this caller's listener.
        folderAdapter.setListener(new FolderDialogAdapter.FolderSelectListener() {
            @Override
            public void onFolderSelected(String folderName) {
                dialog.dismiss();
                listener.onFolderSelected(folderName);
            }
        });
        createFolderBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateFolderDialog();
            }
        });
        dialog.show();
    }

    private void refreshFolders() {
        List<String> folderNames = new ArrayList<>();
        // "默认分组" always comes first and maps to the default group directory in groupDir; the rest
        // are the subfolders of the group directory.
        folderNames.add("默认分组");
        List<FloderFileBean> folders = FileUtils.listFolders(FileUtils.getGroupDir());
        for (int i = 0; i < folders.size(); i++) {
            folderNames.add(folders.get(i).getFileName());
        }
        folderAdapter.replaceItems(folderNames);
    }

    private void showCreateFolderDialog() {
        final AlertDialog createDialog = new AlertDialog.Builder(context).setTitle("新建分组").create();
        View inputView = View.inflate(context, R.layout.dialog_edit, null);
        createDialog.setView(inputView);
        final EditText nameInput = (EditText) inputView.findViewById(R.id.et_input);
        createDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
        createDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String folderName = nameInput.getText().toString();
                // An empty name or one containing a space is rejected with the same toast.
                if (TextUtils.isEmpty(folderName) || folderName.contains(" ")) {
                    ToastUtil.showBottomToast("分组名称不能有空格！");
                } else {
                    File newFolder = new File(FileUtils.getGroupDir() + "/" + folderName);
                    // Any existing file or folder of that name counts as taken.
                    if (newFolder.exists()) {
                        ToastUtil.showBottomToast("分组名称已存在！");
                    } else {
                        newFolder.mkdirs();
                        ToastUtil.showBottomToast("分组创建成功！");
                        // Refreshes the group dialog that is still open underneath, so the new
                        // group can be picked at once.
                        refreshFolders();
                    }
                }
            }
        });
        createDialog.show();
    }

    private String groupDir(String folderName) {
        // Example: "默认分组" gives the default group directory; "工作" gives the group directory plus
        // "/工作".
        return TextUtils.equals("默认分组", folderName) ? FileUtils.getDefaultGroupDir() : FileUtils.getGroupDir() + "/" + folderName;
    }

    private void downloadFile(String folderName, String voiceName, String downloadUrl) {
        // An empty URL ends silently, with no toast.
        if (TextUtils.isEmpty(downloadUrl)) {
            return;
        }
        String saveDir = groupDir(folderName);
        // A null name skips the check and is passed to FileCallback as it is.
        if (voiceName != null && !isInsideDir(saveDir, voiceName)) {
            ToastUtil.showBottomToast("下载失败！");
            return;
        }
        GetRequest<File> request = OkGo.get(downloadUrl);
        request.tag(this);
        request.execute(new FileCallback(saveDir, voiceName) {
            @Override
            public void onStart(Request<File, ? extends Request> request) {
                // The loading dialog appears only once the request actually starts.
                showLoading("语音下载中...");
            }

            @Override
            public void onSuccess(Response<File> response) {
                dismissLoading();
                if (response.code() == 200) {
                    ToastUtil.showBottomToast("下载完成！");
                } else {
                    // A non-200 body was already saved into the group; it is deleted so no failed
                    // response is left beside the voices.
                    FileUtils.deleteFile(response.body().getAbsolutePath());
                    ToastUtil.showBottomToast("下载操作太过频繁，先休息一下吧！");
                }
            }

            @Override
            public void onError(Response<File> response) {
                dismissLoading();
                ToastUtil.showBottomToast("下载失败！");
            }
        });
    }

    /**
     * Downloads voices[index..] one after another into the group, counting the ones saved
     */
    private void downloadNext(final String folderName, final List<DownloadUrlBean> voices, final int index, final int saved) {
        // Ends after the last index, e.g. 3 voices with one failure end with "已下载2/3".
        if (index >= voices.size()) {
            dismissLoading();
            ToastUtil.showBottomToast("下载完成！已下载" + saved + "/" + voices.size());
            return;
        }
        // Progress is 1-based: index 0 of 3 shows "1/3".
        updateLoading("语音下载中..." + (index + 1) + "/" + voices.size());
        DownloadUrlBean voice = voices.get(index);
        String saveDir = groupDir(folderName);
        String voiceName = voice.getVoiceName();
        // Entries with an empty URL or a name resolving outside the group are skipped uncounted;
        // this call is synchronous, so each skipped entry adds a stack frame.
        if (TextUtils.isEmpty(voice.getDownLoadUrl()) || (voiceName != null && !isInsideDir(saveDir, voiceName))) {
            downloadNext(folderName, voices, index + 1, saved);
            return;
        }
        GetRequest<File> request = OkGo.get(voice.getDownLoadUrl());
        request.tag(this);
        request.execute(new FileCallback(saveDir, voiceName) {
            @Override
            public void onSuccess(Response<File> response) {
                // Only a 200 response counts as saved; other codes delete the written file, and
                // errors just move on, so one failure never stops the batch.
                boolean ok = response.code() == 200;
                if (!ok) {
                    FileUtils.deleteFile(response.body().getAbsolutePath());
                }
                downloadNext(folderName, voices, index + 1, ok ? saved + 1 : saved);
            }

            @Override
            public void onError(Response<File> response) {
                downloadNext(folderName, voices, index + 1, saved);
            }
        });
    }

    /**
     * Check that a file name resolves to a location directly below the given directory
     */
    private static boolean isInsideDir(String baseDir, String fileName) {
        try {
            // Canonical paths resolve ".", ".." and symlinks before comparing; any IOException
            // counts as outside.
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            String basePath = base.getPath();
            // The separator is appended so that "/x/gx" is not taken as inside "/x/g". A name
            // resolving to the base itself ("" or ".") fails, while nested names such as
            // "sub/a.mp3" pass, since only the prefix is checked.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Report a voice; reason 4 (infringement) opens the infringement page instead
     *
     * @param reasonIndex index into AppConfig.REPORT_REASONS
     */
    protected void reportVoice(String voiceId, int reasonIndex) {
        // Index 4 (infringement) opens the complaint page and sends nothing to the server.
        if (reasonIndex == 4) {
            WebViewActivity.start(context, "https://api.voicepack.example/helpme/webqinquan.html");
            return;
        }
        showLoading("举报中...");
        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        params.put("id", voiceId);
        // reportMsgId is the index into REPORT_REASONS, e.g. 2 for "垃圾广告".
        params.put("reportMsgId", reasonIndex);
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(params)));
        OkGo.<BaseResultEntity<String>>post("https://api.voicepack.example/voice/v2/reportVoice")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (response == null || response.body() == null) {
                            return;
                        }
                        // 11113 also opens the bind-mobile page; the server message is shown for
                        // every code, success included.
                        if (TextUtils.equals("11113", response.body().getCode())) {
                            BindMobileActivity.start(context);
                        }
                        ToastUtil.showBottomToast(response.body().getMessage());
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                    }
                });
    }

    /**
     * The server names a screen/video ad for the page. Ads are not part of this app, so nothing is
     * shown.
     */
    protected void handleVoiceType(String screenVideoAd) {
        // Delegates to showScreenVideoAd, which is empty here and may be overridden.
        showScreenVideoAd(screenVideoAd);
    }

    protected void showScreenVideoAd(String screenVideoAd) {
    }

    // 必须更新：确认后关闭本页
    protected void showUpgradeMessage(String message) {
        CommonDialog.getInstance().showConfirmDialog(context, "提示", message, false, "", "我知道了", new CommonDialog.DialogClickListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                finish();
            }

            @Override
            public void onNegative(DialogInterface dialog) {
            }
        });
    }

    // 公告，附带的地址在确认后打开
    protected void showNoticeWithData(String message, String data) {
        showTipDialog(message, data);
    }

    // 公告，无地址
    protected void showNoticeMessage(String message) {
        showTipDialog(message, "qianbian");
    }

    protected void showTipMessage(String message) {
        // No listener: the button only closes the dialog.
        CommonDialog.getInstance().showConfirmDialog(context, "温馨提示", message, "", "我知道了", null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels the preview timer and all playback, and clears currentUrl so
        // the first tap after returning plays.
        stopHandler.removeCallbacksAndMessages(null);
        currentUrl = "";
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it does not outlive the activity's window.
        dismissLoading();
    }
}
