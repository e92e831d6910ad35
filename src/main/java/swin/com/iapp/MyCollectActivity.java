/*
 * Manages a list of voice files found under the local collection directory and the import of new
 * files into it. On start it scans that directory on a background thread and asks the server,
 * through an AES-encrypted request, for a collection path. When that succeeds it fetches a tips
 * text and shows a dialog whose confirm button copies files from AppConfig.collectDocUri into the
 * collection and then rescans. Both background scans hand their sorted, labelled lists to the
 * main-thread handler, which replaces the adapter contents. Tapping a file name opens an operation
 * menu, tapping its icon plays the file, and a finished menu action triggers another scan.
 */
package swin.com.iapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.adapter.VoiceFileAdapter;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.CollectPathBean;
import swin.com.iapp.bean.FileInfoBean;
import swin.com.iapp.bean.TipsBean;
import swin.com.iapp.commonui.FileOperationDialog;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class MyCollectActivity extends BaseVoiceActivity {
    private RecyclerView recyclerView;
    private VoiceFileAdapter adapter;
    /**
     * Separate non-cancelable dialog for the sync, distinct from the one showLoading manages, so
     * the two can be shown and dismissed independently.
     */
    protected LoadingDialog syncLoadingDialog;

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so messages posted from the worker threads are handled on the main thread, where
     * adapter updates are allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 98 is posted by syncVoiceFiles and 99 by reloadVoiceList; both carry the list in
            // msg.obj, and only 98 also closes the sync dialog and shows the completion toast.
            if (msg.what == 98) {
                List<FileInfoBean> result = (List<FileInfoBean>) msg.obj;
                if (adapter != null) {
                    adapter.replaceItems(result);
                }
                dismissSyncLoading();
                ToastUtil.showBottomToast("QQ收藏的语音已同步完成！");
            } else if (msg.what == 99) {
                List<FileInfoBean> result = (List<FileInfoBean>) msg.obj;
                if (adapter != null) {
                    adapter.replaceItems(result);
                }
            }
        }
    };

    public static void start(Activity context) {
        Intent it = new Intent(context, MyCollectActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycollect);
        initViews();
        initRecyclerView();
        // The local scan and the path request run at the same time; neither waits for the other.
        reloadVoiceList();
        loadCollectPath();

    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar); //标题
        recyclerView = findViewById(R.id.recyclerview);
        // The title bar's right text repeats the path request, which can lead to the sync prompt
        // again.
        titleBar.setRightTxtListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCollectPath();
            }
        });
    }

    //收藏类
    private void showSyncTips(final String path) {
        // This request carries only a tipType and is not encrypted; the dialog's text and whether
        // it can be cancelled come from the reply.
        HttpParams tipsParams = new HttpParams();
        tipsParams.put("tipType", "collect");
        PostRequest<BaseResultEntity<TipsBean>> request = OkGo.<BaseResultEntity<TipsBean>>post("https://api.example/invite/v1/getTips").tag(this);
        request.params(tipsParams).execute(new JsonCallback<BaseResultEntity<TipsBean>>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<TipsBean>> response) {
                if (response != null && response.body() != null) {
                    String code = response.body().getCode();
                    // The dialog is built only on the success code and while the activity is
                    // alive, since it needs a live window.
                    if (TextUtils.equals("00000", code) && !isActivityDestroyed(MyCollectActivity.this)) {
                        TipsBean tipsBean = response.body().getData();
                        new AlertDialog.Builder(MyCollectActivity.this).setTitle("提示")
                                .setMessage(tipsBean.getTipsDesc())
                                .setCancelable(tipsBean.isCancelable())
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .setPositiveButton("立即同步", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The path given to showSyncTips is captured here and used
                                        // only once the user confirms.
                                        syncVoiceFiles(path);
                                    }
                                })
                                .create()
                                .show();
                    }
                }
            }

            // Failures are ignored: no prompt appears and nothing is reported.
            @Override
            public void onError(Response<BaseResultEntity<TipsBean>> response) {

            }
        });
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new VoiceFileAdapter(context, true);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new VoiceFileAdapter.VoiceFileClickListener() {
            @Override
            public void onFileNameClick(String fileName, String fileDir) {
                String[] menuItems;
                // The upload item is offered, in first place, only when AppConfig.showUploadOption
                // is set.
                if (AppConfig.showUploadOption) {
                    menuItems = new String[]{"上传", "试听", "移动", "重命名", "删除"};
                } else {
                    menuItems = new String[]{"试听", "移动", "重命名", "删除"};
                }
                FileOperationDialog.getInstance().showFileMenu(context, "", fileName, fileDir, menuItems, new FileOperationDialog.FileActionListener() {
                    @Override
                    public void onComplete() {
                        // After a menu action completes, the list is rescanned from disk rather
                        // than edited in place.
                        reloadVoiceList();
                    }

                    @Override
                    public void onPlay(String filePath) {
                        playVoice("", filePath, 0);
                    }

                    @Override
                    public void onUpload(String fileName, String fileDir) {
                        // Upload goes through folder selection with the file's name and directory;
                        // the last argument is passed as false.
                        SelectVoiceFloderActivity.start(context, fileName, fileDir, false);
                    }
                });
            }

            @Override
            public void onFileIconClick(String title, String filePath) {
                playVoice("", filePath, 0);
            }
        });
    }

    //手动同步
    private void syncVoiceFiles(final String path) {
        // The dialog cannot be cancelled, so the user waits until message 98 dismisses it.
        showSyncLoading(getString(R.string.fetch_no_cancle));
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileInfoBean> allVoiceList = new ArrayList<>();
                // The copy into the collection directory finishes before the scan below starts, so
                // the scan sees the newly synced files.
                FileUtils.syncCollectionFromDocs(AppConfig.collectDocUri, path);
                // Lists files under the collection directory, passing "语音包" to the lister; the
                // sort uses FileInfoBean's natural order.
                List<FileInfoBean> collectVoiceList = FileUtils.listFilesRecursive(FileUtils.getCollectionDir(), "语音包");
                Collections.sort(collectVoiceList);
                allVoiceList.addAll(collectVoiceList);
                List<FileInfoBean> markedList = markSourceType(allVoiceList);
                Message msg = Message.obtain();
                msg.what = 98;
                msg.obj = markedList;
                handler.sendMessage(msg);
            }
        }).start();

    }

    /**
     * Sends only the base request params, encrypted into "key", and branches on the reply code.
     * Success decrypts and parses the path bean, "11113" opens BindMobileActivity, "88888" shows
     * the VIP dialog with the message, and "99999" shows the message; any other code does nothing.
     */
    private void loadCollectPath() {
        showLoading("");
        Map collectPathParam = new HashMap();
        collectPathParam.putAll(getRequestParams());
        HttpParams params = new HttpParams();
        params.put("key", AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(collectPathParam)));
        PostRequest<BaseResultEntity<String>> request = OkGo.<BaseResultEntity<String>>post("https://api.example/user/v1/getCollectPath").tag(MyCollectActivity.this);
        request.params(params).execute(new JsonCallback<BaseResultEntity<String>>(MyCollectActivity.this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                dismissLoading();
                if (response != null && response.body() != null) {
                    String code = response.body().getCode();
                    String msg = response.body().getMessage();
                    if (TextUtils.equals("00000", code)) {
                        String data = response.body().getData();
                        if (!TextUtils.isEmpty(data)) {
                            String descryptData = AesUtil.decrypt(AppConfig.AES_KEY, data);
                            CollectPathBean pathBean = JsonUtil.fromJson(descryptData, CollectPathBean.class);
                            if (pathBean != null) {
                                // Both follow-ups need a live activity: one shows a dialog and the
                                // other hands the bean's value to handleVoiceType.
                                if (!isDestroyed()) {
                                    showSyncTips(pathBean.getQqCollectPath());//获取QQ收藏语音的路径，展示同步提示框
                                    handleVoiceType(pathBean.getScreenVideoAd());
                                }
                            }
                        }
                    } else if (TextUtils.equals("11113", code)) {
                        BindMobileActivity.start(context); //跳转到绑定手机流程
                    } else if (TextUtils.equals("88888", code)) {
                        showVipDialog(msg);
                    } else if (TextUtils.equals("99999", code)) {
                        ToastUtil.showBottomToast(msg);
                    }
                }
            }

            @Override
            public void onError(Response<BaseResultEntity<String>> response) {
                dismissLoading();
            }
        });
    }

    /**
     * Rescans the collection directory off the main thread and posts the sorted, labelled list as
     * message 99, which only replaces the adapter contents.
     */
    private void reloadVoiceList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileInfoBean> collectVoiceList = FileUtils.listFilesRecursive(FileUtils.getCollectionDir(), "语音包");
                Collections.sort(collectVoiceList);
                List<FileInfoBean> markedList = markSourceType(collectVoiceList);
                Message msg = Message.obtain();
                msg.what = 99;
                msg.obj = markedList;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Sets a source label in place by file extension and returns the same list. For example,
     * "a.silk" gets the first label, "b.slk" gets the second, and "c.mp3" or an empty name keeps
     * whatever label it had.
     */
    private List<FileInfoBean> markSourceType(List<FileInfoBean> allVoiceList) {
        for (FileInfoBean info : allVoiceList) {
            String fileName = info.getFileName();
            if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".silk")) {
                info.setFromType("微信");
            } else if (!TextUtils.isEmpty(fileName) && fileName.endsWith(".slk")) {
                info.setFromType("QQ");
            }
        }
        return allVoiceList;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Created once and reused; later calls only change the message before showing it again.
     */
    protected void showSyncLoading(String msg) {
        if (syncLoadingDialog == null) {
            syncLoadingDialog = new LoadingDialog(context);
            syncLoadingDialog.setCancelable(false);
        }
        syncLoadingDialog.setMessage(msg);
        if (syncLoadingDialog != null) {
            try {
                syncLoadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void dismissSyncLoading() {
        if (syncLoadingDialog != null) {
            syncLoadingDialog.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles only a successful directory pick; a null result Intent is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == AppConfig.REQUEST_PICK_DIR) {
            if (data == null) return;
            Uri treeUri = data.getData();
            if (treeUri != null) {
                // Persists just the read and write grant bits the picker returned, e.g. a result
                // granting only read persists only read, so access to the tree outlives this
                // process.
                int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops any queued scan results once the screen is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
