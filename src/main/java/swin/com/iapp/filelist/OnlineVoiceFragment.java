/*
 * Pages through a server list of voice items for one category, previews them, downloads them into
 * a user-chosen folder and sends reports. Every request puts its parameters, as JSON, into an
 * AES-encrypted "key" field, and successful responses carry an encrypted data string that is
 * decrypted into beans. Preview plays plain formats through MediaPlayer, and silk, slk and soul
 * files through AudioTrack driven by AudioPlayTask; remote files of those kinds are cached on disk
 * first. stopHandler ends a preview after the item's duration, and currentUrl lets a second tap on
 * the playing item stop it. pageIndex and isRefreshing tie the refresh and load-more gestures to
 * replacing or appending list items.
 */
package swin.com.iapp.filelist;

import android.content.DialogInterface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.AppConfig;
import swin.com.iapp.BindMobileActivity;
import swin.com.iapp.InviteActivity;
import swin.com.iapp.OpenVipActivity;
import swin.com.iapp.R;
import swin.com.iapp.WebViewActivity;
import swin.com.iapp.adapter.FolderDialogAdapter;
import swin.com.iapp.adapter.VoiceDownloadAdapter;
import swin.com.iapp.base.BaseFragment;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.DownloadUrlBean;
import swin.com.iapp.bean.FloderFileBean;
import swin.com.iapp.bean.VoiceBean;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.permission.PermissionRequestImpl;
import swin.com.iapp.permission.PermissionRequest.PermissionCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.AppStatus;
import swin.com.iapp.util.AudioPlayTask;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.LogUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * Fragment listing online voice items of one type, with preview playback, download and report
 */
public class OnlineVoiceFragment extends BaseFragment implements com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener {

    // Playback task for formats played through AudioTrack
    private AudioPlayTask playerTask;
    /**
     * Created in playLocalFile and released, then set to null, by each teardown block: visibility
     * loss, pause, view destruction, a new preview request and the auto-stop message.
     */
    private AudioTrack audioTrack;
    /**
     * URL or path of the item now previewing, or empty/null when nothing is. playVoice compares
     * against it to turn a repeat tap into a stop, and completion, errors and auto-stop reset it
     * to "".
     */
    private String currentUrl;
    /**
     * Minimum buffer size for the chosen sample rate, passed to both the AudioTrack and the
     * AudioPlayTask reading the file.
     */
    private int bufferSize;
    /**
     * Player for directly playable formats; released and nulled by the same teardown blocks as
     * audioTrack.
     */
    private MediaPlayer mediaPlayer;

    private View rootView;
    private LoadingDialog loadingDialog;
    private RecyclerView recyclerView;
    /**
     * Created once in onCreateView and shared by every download dialog, so a folder created from
     * the create dialog shows up in the list that is still open.
     */
    private FolderDialogAdapter folderAdapter;
    private VoiceDownloadAdapter voiceAdapter;
    private RefreshLayout refreshLayout;

    /**
     * Page last requested, 1-based. onLoadMore increments it before the request, and failed
     * load-more responses decrement it, so the next attempt asks for the same page again: 2
     * becomes 3, fails, and returns to 2.
     */
    private int pageIndex = 1;
    /**
     * True for first-page loads and pull-to-refresh, false for load-more. The response handlers
     * read it to choose between replacing and appending items and between finishRefresh and
     * finishLoadMore. It starts true so automatic first loads replace the list.
     */
    private boolean isRefreshing = true;
    private String voiceType;
    /**
     * Static reference to the fragment most recently built by newInstance; onDestroy clears it
     * only when it still points at the fragment being destroyed.
     */
    private static OnlineVoiceFragment instance;

    /**
     * Stores the category under the "voiceType" argument, which onCreateView reads back. Each call
     * overwrites the static instance.
     */
    public static OnlineVoiceFragment newInstance(String catalog) {
        instance = new OnlineVoiceFragment();
        Bundle args = new Bundle();
        args.putString("voiceType", catalog);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Builds the list and refresh views, reads the category and, for one category only, starts the
     * first load. Other categories load from setUserVisibleHint once they become visible with an
     * empty list.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_online, container, false);
        // Fragments created through newInstance carry this argument, so getArguments() is non-null
        // for them.
        this.voiceType = (String) getArguments().get("voiceType");

        // initRefresh must run first, because it also looks up recyclerView, which
        // initRecyclerView configures.
        initRefresh();
        initRecyclerView();

        folderAdapter = new FolderDialogAdapter(getActivity());

        // Only the "zui_re" category loads page 1 on its own, 2000 ms after the view is created,
        // without showing the loading dialog.
        if (TextUtils.equals("zui_re", voiceType)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPage(1);
                }
            }, 2000L);
        }

        return rootView;
    }

    /**
     * Called when fragment visibility changes
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // voiceAdapter is null until onCreateView runs, so a hint delivered before the view exists
        // falls through to the else branch. A load happens only when the page is visible, the
        // category is known and the list is still empty.
        if (isVisibleToUser && !TextUtils.isEmpty(voiceType) && voiceAdapter != null && voiceAdapter.getItems().isEmpty()) {
            showLoading("加载中...");
            loadPage(1);
        } else {
            // Any other case, including becoming hidden or being shown again with items already
            // loaded, stops and releases both playback paths and closes the loading dialog.
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            if (mediaPlayer != null) {
                mediaPlayer = null;
            }
            if (playerTask != null) {
                playerTask.cancel(true);
                playerTask.clearListener();
                playerTask = null;
            }
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
            dismissLoading();
        }
    }

    /**
     * Load a page of online voice items
     *
     * @param page page number (1-based)
     */
    private void loadPage(int page) {
        // Common parameters come from getRequestParams, the category is added as "type", and the
        // whole map is serialized to JSON and AES-encrypted into "key"; only the page number
        // travels unencrypted.
        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        params.put("type", voiceType);
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(params)));
        httpParams.put("page", page);
        // The request is tagged with the fragment so OkGo can group or cancel it by that tag.
        OkGo.<BaseResultEntity<String>>post("https://api.voicepack.example/voice/v1/getVoice")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        // The loading dialog is closed for every response, before any check of the
                        // body.
                        dismissLoading();
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // On code "00000" the data string is decrypted and parsed into VoiceBeans.
                        // A refresh replaces the list and a load-more appends to it. An empty data
                        // string only ends the spinner, and pageIndex is not rolled back in that
                        // case.
                        if (TextUtils.equals("00000", code)) {
                            String encryptedData = response.body().getData();
                            if (!TextUtils.isEmpty(encryptedData)) {
                                String decrypted = AesUtil.decrypt(AppConfig.AES_KEY, encryptedData);
                                List<VoiceBean> items = JsonUtil.fromJsonList(decrypted, VoiceBean.class);
                                if (items != null) {
                                    if (isRefreshing) {
                                        voiceAdapter.replaceItems(items);
                                        refreshLayout.finishRefresh();
                                    } else {
                                        voiceAdapter.appendItems(items);
                                        refreshLayout.finishLoadMore();
                                    }
                                }
                            } else if (isRefreshing) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        } else if (TextUtils.equals("11111", code)) {
                            refreshLayout.finishRefresh();
                            if (!isRefreshing) {
                                pageIndex--;
                                refreshLayout.finishLoadMore();
                            }
                            showUpdateDialog(message);
                        } else if (TextUtils.equals("66666", code)) {
                            refreshLayout.finishRefresh();
                            if (!isRefreshing) {
                                pageIndex--;
                                refreshLayout.finishLoadMore();
                            }
                            showWrongTipDialog(message);
                        } else {
                            // Any other code shows the server message as a toast and ends
                            // whichever indicator is active, rolling the page back for a failed
                            // load-more.
                            ToastUtil.showBottomToast(message);
                            if (isRefreshing) {
                                refreshLayout.finishRefresh();
                            } else {
                                pageIndex--;
                                refreshLayout.finishLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        // Network or parse failure: the indicator is ended the same way, and a
                        // failed load-more page is rolled back.
                        dismissLoading();
                        if (isRefreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            pageIndex--;
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    /**
     * Initialize the SmartRefreshLayout
     */
    private void initRefresh() {
        // Finds both the refresh layout and the list, and registers this fragment as the listener
        // for both pull-to-refresh and load-more.
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView = rootView.findViewById(R.id.recyclerview);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * Initialize the RecyclerView with adapter and action listener
     */
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        voiceAdapter = new VoiceDownloadAdapter(getActivity());
        recyclerView.setAdapter(voiceAdapter);
        // Connects row actions to this fragment. Play passes the voice id through as playVoice's
        // name argument, which becomes part of the cache file name.
        voiceAdapter.setListener(new VoiceDownloadAdapter.OnVoiceActionListener() {
            @Override
            public void onPlay(String voiceId, String url, int duration) {
                playVoice(voiceId, url, duration);
            }

            @Override
            public void onDownload(String voiceName, String url, String voiceId, boolean needTask) {
                // Items without a URL first ask the server for one; items that have a URL go
                // straight to the folder picker.
                if (TextUtils.isEmpty(url)) {
                    requestDownloadUrl(voiceId);
                } else {
                    showDownloadDialog(voiceName, url, voiceId);
                }
            }

            @Override
            public void onReport(String voiceId) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                dialogBuilder.setTitle("请选择举报原因");
                dialogBuilder.setCancelable(true);
                // The tapped reason's index is passed as the report type; reportVoice treats index
                // 4 as a request to open a web page instead of sending a report.
                dialogBuilder.setItems(AppConfig.REPORT_REASONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportVoice(voiceId, which);
                    }
                }).create();
                dialogBuilder.create().show();
            }

            @Override
            public void onDelete(String voiceId, String reportMsg) {
            }
        });
    }

    /**
     * Request the download URL for a voice item
     *
     * @param voiceId the voice ID
     */
    private void requestDownloadUrl(String voiceId) {
        // Sends the item id, encrypted the same way as loadPage, and routes the decrypted answer
        // by response code and by the voiceCode inside the bean.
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
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        if (TextUtils.equals("00000", code)) {
                            String encryptedData = response.body().getData();
                            if (!TextUtils.isEmpty(encryptedData)) {
                                String decrypted = AesUtil.decrypt(AppConfig.AES_KEY, encryptedData);
                                DownloadUrlBean downloadBean = JsonUtil.fromJson(decrypted, DownloadUrlBean.class);
                                if (downloadBean != null) {
                                    String voiceCode = downloadBean.getVoiceCode();
                                    String voiceMessage = downloadBean.getVoiceMessage();
                                    String voiceName = downloadBean.getVoiceName();
                                    String downloadUrl = downloadBean.getDownLoadUrl();
                                    // With voiceCode "2" and an initialized AppStatus, the answer
                                    // goes to handleDownloadChoice. Otherwise the folder picker
                                    // opens only when both storage permissions are held, and
                                    // without them the permissions are requested under request
                                    // code 321.
                                    if (TextUtils.equals("2", voiceCode) && AppStatus.getInstance().isInitialized()) {
                                        handleDownloadChoice(voiceMessage, voiceName, downloadUrl, voiceId);
                                    } else if (PermissionRequestImpl.hasPermissions(getActivity(),
                                            new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                                    "android.permission.READ_EXTERNAL_STORAGE"})) {
                                        showDownloadDialog(voiceName, downloadUrl, voiceId);
                                    } else {
                                        PermissionRequestImpl.ofActivity(getActivity())
                                                .setRequestCode(321)
                                                .setPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                                                        "android.permission.READ_EXTERNAL_STORAGE")
                                                .setCallback(new PermissionCallback() {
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
                            showInviteDialog(message);
                        } else if (TextUtils.equals("11111", code)) {
                            showUpdateDialog(message);
                        } else if (TextUtils.equals("66666", code)) {
                            showWrongTipDialog(message);
                        } else if (TextUtils.equals("11113", code)) {
                            BindMobileActivity.start(getActivity());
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

    private void handleDownloadChoice(String extraInfo, String voiceName, String downloadUrl, String voiceId) {
    }

    /**
     * Show a dialog offering invite rewards or a VIP membership
     *
     * @param message the server message
     */
    private void showInviteDialog(String message) {
        // The dialog cannot be cancelled by tapping outside or pressing back, so the user must
        // choose invite, cancel or open a membership.
        new AlertDialog.Builder(getActivity())
                .setTitle("提示")
                .setMessage(message)
                .setCancelable(false)
                .setNeutralButton("邀请赚奖励", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        InviteActivity.start(getActivity());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setPositiveButton("开通会员", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        OpenVipActivity.start(getActivity());
                    }
                })
                .create()
                .show();
    }

    /**
     * Show a loading dialog
     *
     * @param message loading message
     */
    private void showLoading(String message) {
        // The dialog is created once and reused; later calls only change its message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(message);
        if (loadingDialog != null) {
            // Any exception thrown by show() is printed and otherwise ignored, so a failed display
            // does not interrupt the request that follows.
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dismiss the loading dialog
     */
    private void dismissLoading() {
        // Safe to call before any loading dialog exists; it then does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Play a voice (trial listen); tapping the playing item again stops it
     *
     * @param voiceName voice name for cache
     * @param url       the voice URL or path
     * @param duration  duration in milliseconds, used for auto-stop timer
     */
    private void playVoice(String voiceName, String url, int duration) {
        try {
            // Every tap first cancels a pending auto-stop and releases both playback paths, so at
            // most one preview exists at a time.
            if (stopHandler != null) {
                stopHandler.removeCallbacksAndMessages(null);
            }
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            if (mediaPlayer != null) {
                mediaPlayer = null;
            }
            if (playerTask != null) {
                playerTask.cancel(true);
                playerTask.clearListener();
                playerTask = null;
            }
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
            // A tap on the item already playing acts as a toggle. Tap A: A plays and currentUrl is
            // A. Tap A again: playback is torn down, currentUrl becomes "" and the method returns.
            // Tap B while A plays: A is torn down and B starts.
            if (TextUtils.equals(currentUrl, url)) {
                currentUrl = "";
                return;
            }
            // Route by format: MediaPlayer for directly playable formats, AudioTrack for the others
            if (FileUtils.isPlainVoiceFile(url)) {
                // prepareAsync returns at once; playback starts in the prepared listener, and the
                // loading dialog covers the wait.
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setDataSource(url);
                mediaPlayer.prepareAsync();
                currentUrl = url;
                showLoading("语音加载中...");
                // On prepared, dismiss loading and start playback
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        dismissLoading();
                        mp.start();
                        // Auto-stop after preview duration
                        if (stopHandler != null && duration > 0) {
                            stopHandler.sendEmptyMessageDelayed(208, duration);
                        }
                    }
                });
                // On completion, clean up and reset
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Clearing currentUrl on completion makes the next tap on this item start
                        // it again instead of being read as a stop.
                        currentUrl = "";
                        if (OnlineVoiceFragment.this.mediaPlayer != null) {
                            OnlineVoiceFragment.this.mediaPlayer.release();
                        }
                        if (OnlineVoiceFragment.this.mediaPlayer != null) {
                            OnlineVoiceFragment.this.mediaPlayer = null;
                        }
                    }
                });
            } else if (FileUtils.isSilkFile(url) || FileUtils.isSlkFile(url) || FileUtils.isSoulFile(url)) {
                // Remote files are cached first, then played via AudioTrack
                if (url.startsWith("http")) {
                    downloadAndPlay(voiceName, url, duration);
                } else {
                    playLocalFile(url, duration);
                }
            } else {
                ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
            }
        } catch (Exception e) {
            // Failures such as an unreadable data source close the loading dialog and report the
            // format as not previewable.
            e.printStackTrace();
            dismissLoading();
            ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
        }
    }

    /**
     * Download a voice file to the cache and then play it
     *
     * @param voiceName voice name for cache key
     * @param url       the download URL
     * @param duration  playback duration in ms for auto-stop
     */
    private void downloadAndPlay(String voiceName, String url, int duration) {
        // Set before the download starts so that a repeat tap while the file is still downloading
        // is matched as the same item.
        currentUrl = url;
        // The cache name is a hidden file made of "." plus the name plus the URL's extension from
        // its last dot: name "42" and a URL ending "a.silk" give ".42.silk". A URL with no dot
        // makes substring(-1) throw, and playVoice's catch turns that into the not-previewable
        // toast.
        String cacheFileName = "." + voiceName + url.substring(url.lastIndexOf("."));
        // A name that would resolve outside the cache directory, for example one containing "../",
        // is refused before any file is written.
        if (!isInsideDir(FileUtils.getCacheDir(), cacheFileName)) {
            currentUrl = "";
            ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
            return;
        }
        String cachePath = FileUtils.getCacheDir() + "/" + cacheFileName;
        // A cached copy of nonzero size is played without any network request.
        if (FileUtils.getFileSizeKb(cachePath) > 0) {
            playLocalFile(cachePath, duration);
        } else {
            showLoading("加载中...");
            GetRequest<File> request = OkGo.get(url);
            request.tag(this);
            request.execute(new FileCallback(FileUtils.getCacheDir(), cacheFileName) {
                @Override
                public void downloadProgress(Progress progress) {
                }

                @Override
                public void onStart(Request<File, ? extends Request> request) {
                }

                @Override
                public void onSuccess(Response<File> response) {
                    dismissLoading();
                    String filePath = response.body().getAbsolutePath();
                    // A non-200 body is deleted so the size check above cannot replay it from the
                    // cache later.
                    if (response.code() == 200) {
                        playLocalFile(filePath, duration);
                    } else {
                        FileUtils.deleteFile(filePath);
                        ToastUtil.showBottomToast("操作太过频繁，先休息一下吧！");
                    }
                }

                @Override
                public void onError(Response<File> response) {
                    ToastUtil.showBottomToast("请先下载该语音，然后再播放试听！");
                    dismissLoading();
                }
            });
        }
    }

    /**
     * Play a local file via AudioTrack
     *
     * @param filePath the local file path
     * @param duration auto-stop duration in ms
     */
    private void playLocalFile(String filePath, int duration) {
        try {
            // The sample rate follows the file kind: soul16k is 16000 Hz, soul48k is 48000 Hz, and
            // every other supported kind is 24000 Hz, all as mono 16-bit PCM.
            int sampleRate = FileUtils.isSoul16kFile(filePath) ? 16000
                    : FileUtils.isSoul48kFile(filePath) ? 48000
                    : 24000;
            bufferSize = AudioTrack.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // getMinBufferSize returns ERROR_BAD_VALUE when the rate and format combination is not
            // supported, so no AudioTrack is created in that case.
            if (bufferSize == AudioTrack.ERROR_BAD_VALUE) {
                ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
                return;
            }
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                    AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize, AudioTrack.MODE_STREAM);

            // Start async playback
            playerTask = new AudioPlayTask(audioTrack, filePath, bufferSize);
            // The task streams the file into the track off the UI thread; its finish callback
            // clears currentUrl so the item can be started again.
            playerTask.execute();
            playerTask.setListener(new AudioPlayTask.PlaybackListener() {
                @Override
                public void onFinished() {
                    currentUrl = "";
                }
            });

            // Auto-stop after the specified duration
            if (stopHandler != null && duration > 0) {
                stopHandler.sendEmptyMessageDelayed(208, duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On failure currentUrl is cleared so the next tap starts fresh instead of being read
            // as a stop.
            currentUrl = "";
            ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
        }
    }

    /**
     * Show the download folder selection dialog
     *
     * @param voiceName voice name for the saved file
     * @param url       the download URL
     * @param voiceId   the voice ID
     */
    private void showDownloadDialog(String voiceName, String url, String voiceId) {
        // The dialog is created before its content view is set. Picking a folder starts the
        // download and closes the dialog. The listener is replaced each time, so it always holds
        // the item from the latest call.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("下载至");
        final AlertDialog dialog = dialogBuilder.create();
        View dialogView = View.inflate(getActivity(), R.layout.dialog_list, null);
        dialog.setView(dialogView);
        RecyclerView folderList = dialogView.findViewById(R.id.rv_recycleview);
        Button createFolderBtn = dialogView.findViewById(R.id.btn_create);
        folderList.setLayoutManager(new LinearLayoutManager(getActivity()));
        folderList.setItemAnimator(new DefaultItemAnimator());
        folderList.setAdapter(folderAdapter);
        // Reloads the shared adapter from disk so folders made since the last dialog are listed.
        refreshFolders();
        folderAdapter.setListener(new FolderDialogAdapter.FolderSelectListener() {
            @Override
            public void onFolderSelected(String folderName) {
                downloadFile(folderName, voiceName, url, voiceId);
                dialog.dismiss();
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

    /**
     * Refresh folder list from file system
     */
    private void refreshFolders() {
        // Lists every folder under the group directory; the empty exclusion name matches no
        // folder.
        if (folderAdapter != null) {
            List<String> folders = getFolderNames("");
            folderAdapter.replaceItems(folders);
        }
    }

    /**
     * Show the create folder dialog
     */
    private void showCreateFolderDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle("新建分组");
        AlertDialog createDialog = dialogBuilder.create();
        View inputView = View.inflate(getActivity(), R.layout.dialog_edit, null);
        createDialog.setView(inputView);
        EditText nameInput = inputView.findViewById(R.id.et_input);
        createDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        createDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String folderName = nameInput.getText().toString();
                // An empty name or one containing a space is refused; a name already present in
                // the group directory gets its own message.
                if (TextUtils.isEmpty(folderName) || folderName.contains(" ")) {
                    ToastUtil.showBottomToast("分组名称不能有空格！");
                } else {
                    File newFolder = new File(FileUtils.getGroupDir() + "/" + folderName);
                    if (newFolder.exists()) {
                        ToastUtil.showBottomToast("分组名称已存在！");
                    } else {
                        // The new directory is created under the group directory, and the shared
                        // folder list is refreshed so an open download dialog shows it.
                        newFolder.mkdirs();
                        ToastUtil.showBottomToast("分组创建成功！");
                        refreshFolders();
                    }
                }
            }
        });
        createDialog.show();
    }

    /**
     * Get folder names from the group directory
     *
     * @param exclude folder name to exclude from the list
     * @return list of folder names
     */
    private List<String> getFolderNames(String exclude) {
        // Collects folder names from the group directory. remove(Object) drops only the first
        // match, and an exclusion name not in the list leaves it unchanged.
        List<String> folderNames = new ArrayList<>();
        folderNames.clear();
        List<FloderFileBean> folders = FileUtils.listFolders(FileUtils.getGroupDir());
        for (int i = 0; i < folders.size(); i++) {
            folderNames.add(folders.get(i).getFileName());
        }
        folderNames.remove(exclude);
        return folderNames;
    }

    /**
     * Download a voice file to the selected folder
     *
     * @param folderName  target folder name
     * @param voiceName   the file name to save
     * @param downloadUrl the URL to download from
     * @param voiceId     the voice ID
     */
    private void downloadFile(final String folderName, String voiceName, String downloadUrl, final String voiceId) {
        // An empty URL does nothing at all. "默认分组" maps to the default group directory; any other
        // name maps to a subfolder of the group directory.
        if (!TextUtils.isEmpty(downloadUrl)) {
            String saveDir = TextUtils.equals("默认分组", folderName) ? FileUtils.getDefaultGroupDir() : FileUtils.getGroupDir() + "/" + folderName;
            // When a name is given, it must resolve inside the save directory, which stops names
            // like "../x" from writing elsewhere.
            if (voiceName != null && !isInsideDir(saveDir, voiceName)) {
                ToastUtil.showBottomToast("下载失败！");
                return;
            }
            GetRequest<File> request = OkGo.get(downloadUrl);
            request.tag(this);
            request.execute(new FileCallback(saveDir, voiceName) {
                @Override
                public void onStart(Request<File, ? extends Request> request) {
                    showLoading("语音下载中...");
                }

                @Override
                public void onSuccess(Response<File> response) {
                    dismissLoading();
                    // On a non-200 status the written file is removed so no partial or error body
                    // is left in the folder.
                    if (response.code() == 200) {
                        ToastUtil.showBottomToast("下载完成！");
                    } else {
                        FileUtils.deleteFile(response.body().getAbsolutePath());
                        ToastUtil.showBottomToast("下载操作太过频繁，先休息一下吧！");
                    }
                }

                @Override
                public void onError(Response<File> response) {
                    dismissLoading();
                    ToastUtil.showBottomToast("下载失败！");
                }

                @Override
                public void downloadProgress(Progress progress) {
                    // Logs progress as the fraction times 10000, so 0.4567 done is logged as 4567.
                    LogUtil.logError("xxxxx", "downloadProgress" + (int) (progress.fraction * 10000.0f));
                }
            });
        }
    }

    /**
     * Check that a file name resolves to a location directly below the given directory
     *
     * @param baseDir  the directory
     * @param fileName the file name
     * @return true if the resolved file lies inside baseDir
     */
    private static boolean isInsideDir(String baseDir, String fileName) {
        // Both paths are made canonical, which resolves "." and ".." (and symlinks where present).
        // The target must start with the base path plus a separator. "../x" and a sibling such as
        // "cacheX/f" fail; "" and "." resolve to the base itself and fail; nested names such as
        // "sub/f.silk" pass. An IOException counts as outside.
        try {
            File base = new File(baseDir).getCanonicalFile();
            File target = new File(base, fileName).getCanonicalFile();
            String basePath = base.getPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return target.getPath().startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Lifecycle
     */
    @Override
    public void onPause() {
        // Cancels any pending auto-stop and releases both players when the fragment pauses.
        super.onPause();
        if (stopHandler != null) {
            stopHandler.removeCallbacksAndMessages(null);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer = null;
        }
        if (playerTask != null) {
            playerTask.cancel(true);
            playerTask.clearListener();
            playerTask = null;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
    }

    /**
     * Report a voice item
     *
     * @param voiceId    the voice ID
     * @param reportType report reason type
     */
    protected void reportVoice(String voiceId, int reportType) {
        // Reason index 4 opens a web page instead of sending a report; every other index is sent
        // as "reportMsgId" together with the item id.
        if (reportType == 4) {
            WebViewActivity.start(getActivity(), "https://api.voicepack.example/helpme/webqinquan.html");
            return;
        }
        showLoading("举报中...");
        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        params.put("id", voiceId);
        params.put("reportMsgId", reportType);
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(params)));
        OkGo.<BaseResultEntity<String>>post("https://api.voicepack.example/voice/v2/reportVoice")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(getActivity()) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // Code "11113" also opens phone binding; the server message is shown as a
                        // toast for every code.
                        if (TextUtils.equals("11113", code)) {
                            BindMobileActivity.start(getActivity());
                        }
                        ToastUtil.showBottomToast(message);
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                    }
                });
    }

    /**
     * Lifecycle
     */
    @Override
    public void onDestroyView() {
        // Releases both playback paths and closes the loading dialog when the view goes away.
        super.onDestroyView();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer = null;
        }
        if (playerTask != null) {
            playerTask.cancel(true);
            playerTask.clearListener();
            playerTask = null;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }
        dismissLoading();
    }

    /**
     * Load more - increments page index
     *
     * @param refreshLayout the refresh layout
     */
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // The page is advanced before the request; failed responses undo this in loadPage.
        pageIndex++;
        isRefreshing = false;
        loadPage(pageIndex);
    }

    /**
     * Refresh - resets to first page
     *
     * @param refreshLayout the refresh layout
     */
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resets to page 1 and replace mode, so the response replaces the whole list.
        pageIndex = 1;
        isRefreshing = true;
        loadPage(pageIndex);
    }

    // Stops the preview once its allowed duration has elapsed
    private Handler stopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 208) {
                currentUrl = "";
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                }
                if (mediaPlayer != null) {
                    mediaPlayer = null;
                }
                if (playerTask != null) {
                    playerTask.cancel(true);
                    playerTask.clearListener();
                    playerTask = null;
                }
                if (audioTrack != null) {
                    audioTrack.release();
                    audioTrack = null;
                }
                new AlertDialog.Builder(getActivity())
                        .setTitle("提示")
                        .setMessage(getResources().getString(R.string.pre_play_desc))
                        .setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            }
        }
    };

    @Override
    public void onDestroy() {
        // Clears the static reference only if no newer fragment from newInstance has replaced it.
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
