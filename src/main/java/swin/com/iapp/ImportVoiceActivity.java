/*
 * Lets the user browse voice files from several on-device sources and import a chosen one by
 * copying it, or by unzipping an archive, into a group folder. onCreate posts an AES-encrypted
 * request for collection paths, and only a successful reply with data stores them in AppConfig and
 * calls openImportSource, which picks a root from the type extra and AppConfig.mode and starts a
 * listing. Each listing runs on a worker thread and posts message 98 with its items to handler,
 * which refreshes the adapter on the main thread; imports post 99 or 100 for the result toast.
 * currentPath and rootPath are shared by the listings, the click listener and back navigation,
 * which climbs one folder at a time until it reaches rootPath.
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
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.adapter.FileAdapter;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.CollectPathBean;
import swin.com.iapp.bean.FileInfoBean;
import swin.com.iapp.bean.FloderFileBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.LogUtil;
import swin.com.iapp.util.ToastUtil;

public class ImportVoiceActivity extends BaseVoiceActivity {

    /**
     * Header text: either the folder being browsed or a fixed label, chosen by whichever listing
     * method ran last.
     */
    private TextView pathView;
    private RecyclerView recyclerView;
    private FileAdapter adapter;



    /**
     * Back navigation finishes the activity when currentPath equals this value. It stays null
     * until openImportSource runs, and TextUtils.equals treats two nulls as equal.
     */
    private String rootPath;
    /**
     * Last folder requested by openPath or loadFiles. openPath's worker compares its own path
     * against this field so that a listing the user has already navigated away from is dropped.
     */
    private String currentPath;
    private String type;//2QQ，3微信
    private String folderName;//导入到
    /**
     * Destination folder for single-file imports, built in openImportSource from folderName.
     * Archive imports unzip into the group dir instead.
     */
    private String importDir;
    /**
     * Folder names relative to the document tree, passed to listFilesFromDocuments only when
     * AppConfig.mode is "1".
     */
    private String qqFolder = "mobileqq";
    private String tencentFolder = "tencent";
    private String zuiyouFolder = "cn.xiaochuankeji.tieba/cache/sound";

    /**
     * The extra keys must match the ones read in onCreate. A null or empty floderName later
     * selects the default group dir as importDir.
     */
    public static void start(Activity activity, String floderName, String type) {
        Intent intent = new Intent(activity, ImportVoiceActivity.class);
        intent.putExtra("floderName", floderName);
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_importvoice);
        folderName = getIntent().getStringExtra("floderName");
        type = getIntent().getStringExtra("type");
        initViews();
        initList();
        // Runs after initViews and initList because its callback ends up using adapter and
        // pathView. Nothing is listed until the request succeeds.
        fetchCollectPath();

    }

    /**
     * Chooses the import destination and then the listing strategy for the current type. In mode
     * "1", types 2, 3 and 5 read from the document tree. Otherwise each type gets its own root
     * directory and lister, and rootPath is set equal to currentPath so that back at the first
     * level finishes.
     */
    private void openImportSource() {
        if (TextUtils.isEmpty(folderName)) {
            // An empty folderName, for example "", falls back to the default group dir rather than
            // producing a path ending in "/".
            importDir = FileUtils.getDefaultGroupDir();
        } else {
            importDir = FileUtils.getGroupDir() + "/" + folderName;
        }
        if (TextUtils.equals(type, "2")) {//QQ语音
            if (TextUtils.equals(AppConfig.mode, "1")) {
                loadDocumentFiles(qqFolder);
            } else {
                rootPath = FileUtils.getQqRecvDir(true);
                currentPath = rootPath;
                // isQqTag true makes openPath merge this folder with the second receive folder
                // returned by getQqRecvDir(false).
                openPath("", currentPath, true, true, type);
            }
        } else if (TextUtils.equals(type, "3")) {//微信语音
            if (TextUtils.equals(AppConfig.mode, "1")) {
                loadDocumentFiles(tencentFolder);
            } else {
                // The root here is a label rather than a directory. It matches currentPath and
                // contains no slash, so onBackPressed finishes instead of trying to cut a parent
                // folder.
                rootPath = "wechat_filepath";
                currentPath = rootPath;
                loadWechatFiles();
            }
        } else if (TextUtils.equals(type, "4")) {
            rootPath = FileUtils.getDuoduoRootDir();
            currentPath = rootPath;
            openPath("", currentPath, true, false, type);
        } else if (TextUtils.equals(type, "5")) {//最右语音
            if (TextUtils.equals(AppConfig.mode, "1")) {
                loadDocumentFiles(zuiyouFolder);
            } else {
                rootPath = FileUtils.getZuiyouRootDir();
                currentPath = rootPath;
                // loadFiles flattens the whole tree into one list, so there are no subfolders to
                // walk back through.
                loadFiles(currentPath);
            }
        } else if (TextUtils.equals(type, "6")) {
            rootPath = FileUtils.getNeteaseRootDir();
            currentPath = rootPath;
            openPath("", currentPath, true, false, type);
        } else if (TextUtils.equals(type, "11")) {//火花语音
            rootPath = FileUtils.getHuohuaRootDir();
            currentPath = rootPath;
            openPath("", currentPath, true, false, type);
        } else if (TextUtils.equals(type, "12")) {//一罐语音
            rootPath = FileUtils.getYiguanRootDir();
            currentPath = rootPath;
            openPath("", currentPath, true, false, type);
        } else {
            // Unknown or missing types browse from the storage root and show a one-button tip
            // dialog whose callbacks do nothing.
            rootPath = FileUtils.getStoragePath();
            currentPath = rootPath;
            openPath("", currentPath, true, false, type);
            CommonDialog.getInstance().showConfirmDialog(context, "提示", getResources().getString(R.string.import_voice_tip), "", "我知道了", new CommonDialog.DialogClickListener() {
                @Override
                public void onPositive(DialogInterface dialog) {

                }

                @Override
                public void onNegative(DialogInterface dialog) {

                }
            });
        }
    }

    private void fetchCollectPath() {
        Map<String, Object> map = new HashMap<>();
        // The request map from the base class is serialised to JSON and AES-encrypted with
        // AppConfig.aesKey. The ciphertext is sent as the single "key" form field.
        map.putAll(getRequestParams());
        HttpParams params = new HttpParams();
        params.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(map)));
        OkGo.<BaseResultEntity<String>>post("https://app.service.example/user/v1/getCollectPath")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {

                    }

                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        // The reply can arrive after the activity is gone. Returning here stops
                        // views, dialogs and file listing from being touched on a destroyed
                        // activity.
                        if (isDestroyed()) return;
                        if (response != null && response.body() != null) {
                            String code = response.body().getCode();
                            String message = response.body().getMessage();
                            // Only "00000" with non-empty data triggers a listing. Every other
                            // outcome, including onError, leaves the screen empty.
                            if (TextUtils.equals("00000", code)) {
                                String data = response.body().getData();
                                if (!TextUtils.isEmpty(data)) {
                                    // The data field is decrypted with the same key used for the
                                    // request, then parsed into CollectPathBean.
                                    String decrypted = AesUtil.decrypt(AppConfig.aesKey, data);
                                    CollectPathBean collectPathBean = JsonUtil.fromJson(decrypted, CollectPathBean.class);
                                    if (collectPathBean != null) {
                                        // The static collect paths are assigned before
                                        // openImportSource runs. If parsing yields null, the
                                        // listing still opens, but these fields and
                                        // handleVoiceType are skipped.
                                        AppConfig.duoduoCollectPath = collectPathBean.getDuoduoCollectPath();
                                        AppConfig.zuiyouCollectPath = collectPathBean.getZuiyouCollectPath();
                                        AppConfig.neteaseCollectPath = collectPathBean.getNeteaseCollectPath();
                                        AppConfig.huohuaCollectPath = collectPathBean.getHuohuaCollectPath();
                                        AppConfig.yiguanCollectPath = collectPathBean.getYiguanCollectPath();
                                        openImportSource();
                                        handleVoiceType(collectPathBean.getScreenVideoAd());
                                    } else {
                                        openImportSource();
                                    }
                                }
                            } else if (TextUtils.equals("11113", code)) {
                                BindMobileActivity.start(context);
                            } else if (TextUtils.equals("88888", code)) {
                                showVipDialog(message);
                            } else if (TextUtils.equals("99999", code)) {
                                ToastUtil.showBottomToast(message);
                            }
                        }
                    }
                });
    }

    private void initViews() {
        pathView = findViewById(R.id.tv_path);
        recyclerView = findViewById(R.id.recyclerview);
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FileAdapter(context);
        recyclerView.setAdapter(adapter);
        // Clicks are routed by mode and type. Document-based items are copied straight from their
        // Uri, and everything else goes through openPath, which either opens a folder or offers to
        // import a file.
        adapter.setListener(new FileAdapter.FileListener() {
            @Override
            public void onFileClick(final String name, final Uri uri, final String path, final boolean isFloder) {
                if (TextUtils.equals(AppConfig.mode, "1")) {
                    // These are the types that openImportSource lists from the document tree in
                    // mode "1", so their items carry a document Uri. The click imports the file at
                    // once, after confirmation, instead of navigating.
                    if (TextUtils.equals(type, "2") || TextUtils.equals(type, "3") || TextUtils.equals(type, "5")) {
                        CommonDialog.getInstance().showConfirmDialog(context, name, "是否立即导入？", "取消", "确定", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                showLoading("导入中...");
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The copy runs off the main thread. Its boolean result
                                        // becomes message 99 or 100 so that the toast and
                                        // dismissLoading happen on the UI thread.
                                        handler.sendEmptyMessage(FileUtils.copyDocumentUriToFile(uri, importDir + "/" + name) ? 99 : 100);
                                    }
                                }).start();
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {

                            }
                        });
                    } else {
                        openPath(name, path, isFloder, false, type);
                    }
                } else {
                    openPath(name, path, isFloder, false, type);
                }
            }
        });
    }

    /**
     * Collects voice files from every message hash dir under two roots into one flat, non-folder
     * list. It does not touch currentPath, so back at this level compares the label rootPath with
     * itself and finishes.
     */
    private void loadWechatFiles() {
        showLoading("加载中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> dirs = FileUtils.listMessageHashDirs();
                String fileName;

                List<FloderFileBean> floderFileBeans = new ArrayList<>();
                List<FileInfoBean> fileInfoBeans = new ArrayList<>();
                for (int i = 0; i < dirs.size(); i++) {
                    // Each hash dir is searched under both getWeChatMsgDir(false) and
                    // getWeChatMsgDir(true), so one hash contributes two voice2 trees.
                    fileInfoBeans.addAll(FileUtils.listFilesRecursive(FileUtils.getWeChatMsgDir(false) + "/" + dirs.get(i) + "/voice2", ""));
                    fileInfoBeans.addAll(FileUtils.listFilesRecursive(FileUtils.getWeChatMsgDir(true) + "/" + dirs.get(i) + "/voice2", ""));
                }

                // The list is sorted by FileInfoBean's natural order before filtering. Only names
                // accepted by isVoiceFile survive, and all of them are marked as files.
                Collections.sort(fileInfoBeans);
                for (FileInfoBean fileInfoBean : fileInfoBeans) {
                    fileName = fileInfoBean.getFileName();
                    if (FileUtils.isVoiceFile(fileName)) {
                        FloderFileBean floderFileBean = new FloderFileBean();
                        floderFileBean.setFileName(fileName);
                        floderFileBean.setFilePath(fileInfoBean.getFilePath());
                        floderFileBean.setFloder(false);
                        floderFileBeans.add(floderFileBean);
                    }
                }
                Message message = Message.obtain();
                message.what = 98;
                message.obj = floderFileBeans;
                handler.sendMessage(message);
            }
        }).start();
        pathView.setText("微信收发所有语音");
    }

    /**
     * The handler is created while the activity is constructed on the main thread, so it is bound
     * to the main Looper. All worker threads report here. 98 carries a list of FloderFileBean, 99
     * means the import succeeded and 100 means it failed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 98) {
                // The cast is unchecked and relies on every sender of 98 putting a List of
                // FloderFileBean in obj.
                List<FloderFileBean> finalList = (List<FloderFileBean>) msg.obj;
                dismissLoading();
                adapter.replaceItems(finalList);
            } else if (msg.what == 99) {
                dismissLoading();
                ToastUtil.showBottomToast("导入成功！");
            } else if (msg.what == 100) {
                dismissLoading();
                ToastUtil.showBottomToast("导入失败！");
            }
        }
    };

    /**
     * For folders, it lists entries on a worker thread and updates the header. For files, it
     * offers to import zip or rar archives and files accepted by isVoiceFile, and ignores any
     * other file.
     */
    private void openPath(String name, final String path, boolean isFloder, final boolean isQqTag, final String type) {
        if (isFloder) {
            showLoading("加载中...");
            // currentPath is set before the worker starts, so a newer call overwrites it and the
            // older worker's equality check fails.
            currentPath = path;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<FloderFileBean> finalList = new ArrayList<>();
                    List<FloderFileBean> floderFileBeans = FileUtils.listFolderEntries(path);
                    if (isQqTag) {
                        // Entries from both receive roots are concatenated, first path and then
                        // getQqRecvDir(false), without de-duplication.
                        List<FloderFileBean> qqFileBeans = FileUtils.listFolderEntries(FileUtils.getQqRecvDir(false));
                        finalList.addAll(floderFileBeans);
                        finalList.addAll(qqFileBeans);
                        Message message = Message.obtain();
                        message.what = 98;
                        message.obj = finalList;
                        // A result is posted only if no other folder was opened meanwhile.
                        // Otherwise the list is discarded and the loading indicator stays until
                        // the newer listing posts.
                        if (TextUtils.equals(path, currentPath)) {
                            handler.sendMessage(message);
                        }
                    } else {
                        Message message = Message.obtain();
                        message.what = 98;
                        // Type 11 entries get ".aac" appended to the display name, for example
                        // "abc" becomes "abc.aac". The path is unchanged, so a later import copies
                        // the original file but names the copy with the suffix.
                        if (TextUtils.equals(type, "11")) {
                            List<FloderFileBean> huohuaList = new ArrayList<>();
                            FloderFileBean floderFileBean;
                            for (FloderFileBean fileBean : floderFileBeans) {
                                floderFileBean = new FloderFileBean();
                                floderFileBean.setFileName(fileBean.getFileName() + ".aac");
                                floderFileBean.setFilePath(fileBean.getFilePath());
                                floderFileBean.setLastModified(fileBean.getLastModified());
                                huohuaList.add(floderFileBean);
                            }
                            message.obj = huohuaList;
                        } else if (TextUtils.equals(type, "12")) {
                            List<FloderFileBean> fileBeans = new ArrayList<>();
                            FloderFileBean floderFileBean;
                            for (FloderFileBean fileBean : floderFileBeans) {
                                // Type 12 hides every entry whose name starts with "audio". The
                                // kept entries are rebuilt with name, path and lastModified.
                                if (!fileBean.getFileName().startsWith("audio")) {
                                    floderFileBean = new FloderFileBean();
                                    floderFileBean.setFileName(fileBean.getFileName());
                                    floderFileBean.setFilePath(fileBean.getFilePath());
                                    floderFileBean.setLastModified(fileBean.getLastModified());
                                    fileBeans.add(floderFileBean);
                                }
                            }
                            message.obj = fileBeans;
                        } else {
                            message.obj = floderFileBeans;
                        }
                        if (TextUtils.equals(path, currentPath)) {
                            handler.sendMessage(message);
                        }
                    }
                }
            }).start();
            // Types 11 and 12 show a fixed label instead of the real path.
            if (TextUtils.equals(type, "11")) {
                pathView.setText("火花盗音");
            } else if (TextUtils.equals(type, "12")) {
                pathView.setText("一罐盗音");
            } else {
                pathView.setText(path);
            }
        } else {
            // The archive check runs before isVoiceFile, so a zip or rar is always offered for
            // unzipping rather than copying.
            if (name.endsWith(".zip") || name.endsWith(".rar")) {
                CommonDialog.getInstance().showConfirmDialog(context, name, "是否立即导入？", "取消", "确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onPositive(final DialogInterface dialog) {
                        showLoading("导入中...");
                        // For "pack.zip", lastIndexOf is 4 and zipDir becomes "pack". The archive
                        // is then unzipped into getGroupDir()/pack, not into importDir.
                        final int lastIndexOf = name.lastIndexOf(".");
                        if (lastIndexOf > -1) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    String zipDir = name.substring(0, lastIndexOf);
                                    boolean isUnzipSuccess = FileUtils.unzipTo(path, FileUtils.getGroupDir() + "/" + zipDir);
                                    if (isUnzipSuccess) {
                                        handler.sendEmptyMessage(99);
                                    } else {
                                        handler.sendEmptyMessage(100);
                                    }
                                }
                            }).start();
                        } else {
                            ToastUtil.showBottomToast("导入失败！");
                        }
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
            } else if (FileUtils.isVoiceFile(name)) {
                CommonDialog.getInstance().showConfirmDialog(context, name, "是否立即导入？", "取消", "确定", new CommonDialog.DialogClickListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        showLoading("导入中...");

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The file is copied to importDir under its displayed name. A name
                                // that already exists there is handled by copyFileChannel.
                                boolean copied = FileUtils.copyFileChannel(path, importDir + "/" + name);
                                if (copied) {
                                    handler.sendEmptyMessage(99);
                                } else {
                                    handler.sendEmptyMessage(100);
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {

                    }
                });
            }
        }
    }

    /**
     * Flattens every file under path into one list sorted by FileInfoBean's natural order. Unlike
     * openPath, it posts without checking whether currentPath still matches.
     */
    private void loadFiles(final String path) {
        showLoading("加载中...");
        currentPath = path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FloderFileBean> floderFileBeans = new ArrayList<>();
                List<FileInfoBean> fileInfoBeans = FileUtils.listFilesRecursive(path, "");
                Collections.sort(fileInfoBeans);
                for (FileInfoBean fileInfoBean : fileInfoBeans) {
                    FloderFileBean floderFileBean = new FloderFileBean();
                    floderFileBean.setFileName(fileInfoBean.getFileName());
                    floderFileBean.setFilePath(fileInfoBean.getFilePath());
                    floderFileBean.setLastModified(fileInfoBean.getLastModified());
                    floderFileBean.setFloder(false);
                    floderFileBeans.add(floderFileBean);
                }

                Message message = Message.obtain();
                message.what = 98;
                message.obj = floderFileBeans;
                handler.sendMessage(message);
            }
        }).start();
        pathView.setText("最右盗音");
    }

    /**
     * Lists files from the document tree folder floderName, newest first. It leaves rootPath and
     * currentPath untouched, so in mode "1" both stay null and back finishes.
     */
    private void loadDocumentFiles(final String floderName) {
        showLoading("加载中...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FloderFileBean> floderFileBeans = new ArrayList<>();
                List<FileInfoBean> fileInfoBeans = FileUtils.listFilesFromDocuments(floderName, "");
                LogUtil.logError("fetchFileByDocument===", "run==");
                for (FileInfoBean fileInfoBean : fileInfoBeans) {
                    FloderFileBean floderFileBean = new FloderFileBean();
                    // This is the same ".aac" suffix rule that openPath applies to type 11.
                    if (TextUtils.equals(type, "11")) {
                        floderFileBean.setFileName(fileInfoBean.getFileName() + ".aac");
                    } else {
                        floderFileBean.setFileName(fileInfoBean.getFileName());
                    }
                    floderFileBean.setDocumentUri(fileInfoBean.getDocumentUri());
                    floderFileBean.setLastModified(fileInfoBean.getLastModified());
                    floderFileBeans.add(floderFileBean);
                }
                // Sorts by descending lastModified. With a at 100 and b at 200, diff is 100, so
                // compare returns 1 and b comes first. Returning the sign avoids the overflow that
                // casting a large long difference to int could cause.
                Collections.sort(floderFileBeans, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return this.compareModified((FloderFileBean) o1, (FloderFileBean) o2);
                    }

                    public int compareModified(FloderFileBean a, FloderFileBean b) {
                        long diff = b.getLastModified() - a.getLastModified();//时间差
                        if (diff > 0) {
                            return 1;
                        } else if (diff < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    }

                });
                Message message = Message.obtain();
                message.what = 98;
                message.obj = floderFileBeans;
                handler.sendMessage(message);
            }
        }).start();
        if (TextUtils.equals(type, "11")) {
            pathView.setText("火花盗音");
        } else {
            pathView.setText(floderName);
        }
    }

    /**
     * Drops queued handler messages and the spinner before navigating, so results and import
     * toasts still in flight are discarded. At rootPath the activity closes. Otherwise the parent
     * folder is opened without the QQ merge.
     */
    @Override
    public void onBackPressed() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissLoading();
        if (TextUtils.equals(currentPath, rootPath)) {
            finish();
        } else {
            try {
                // The parent of "/a/b/c" is "/a/b". A path with no slash makes lastIndexOf return
                // -1, substring throws, and the catch finishes the activity.
                openPath("", currentPath.substring(0, currentPath.lastIndexOf("/")), true, false, type);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    /**
     * Queued messages are removed so handler never touches the adapter or loading dialog after
     * destruction. Worker threads may still finish and post later.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        dismissLoading();
        super.onDestroy();
    }
}
