/*
 * Shows the files of a folder chosen by the type extra and returns a chosen audio or MP4 file to
 * the caller. onCreate maps type to a root folder and calls loadFolder. loadFolder lists that
 * folder on a worker thread and hands the list to the main-thread handler. Tapping a folder goes
 * through the same path again. Tapping a file asks for confirmation and then finishes with the
 * file's path and name as the result. currentPath tracks the folder on screen; the back key
 * compares it with rootPath, and the handler uses it to drop stale listings.
 */
package swin.com.iapp.formart;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import swin.com.iapp.R;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.FloderFileBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.ToastUtil;

public class FormartImportVoiceActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private TextView pathText;
    private FloderFileAdapter adapter;
    /**
     * rootPath is set once in onCreate and marks where the back key finishes the activity.
     * currentPath moves with every loadFolder call on a folder.
     */
    private String rootPath;
    private String currentPath;
    private String type;
    private LoadingDialog progressDialog;
    /**
     * The handler is created during construction on the main thread, so handleMessage runs there.
     * Message 98 carries a finished listing from the worker thread; a listing of a path other than
     * currentPath is stale and dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 98 && TextUtils.equals(msg.getData().getString("path"), currentPath)) {
                // The cast matches what loadFolder puts in msg.obj, a List of FloderFileBean.
                List<FloderFileBean> files = (List<FloderFileBean>) msg.obj;
                hideProgress();
                adapter.replaceItems(files);
            }
        }
    };

    /**
     * Request code 998 is the code DrawVoiceActivity checks to read the chosen path and name.
     */
    public static void start(Activity activity, String type) {

        Intent intent = new Intent(activity, FormartImportVoiceActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, 998);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formart_importvoice);
        type = getIntent().getStringExtra("type");
        findViews();
        initRecycler();
        // Only type "2" sets this to true, which merges the two QQ receive folders from
        // getQqRecvDir(true) and getQqRecvDir(false) into one list.
        boolean withSharedQqDir = false;
        if (TextUtils.equals(type, "2")) {
            withSharedQqDir = true;
            rootPath = FileUtils.getQqRecvDir(true);
            currentPath = rootPath;
            loadFolder("", currentPath, true, withSharedQqDir);
        } else if (TextUtils.equals(type, "3")) {
            withSharedQqDir = false;
            rootPath = FileUtils.getGroupDir();
            currentPath = rootPath;
            loadFolder("", currentPath, true, withSharedQqDir);
        } else if (TextUtils.equals(type, "4")) {
            withSharedQqDir = false;
            rootPath = FileUtils.getDuoduoRootDir();
            currentPath = rootPath;
            loadFolder("", currentPath, true, withSharedQqDir);
        } else if (TextUtils.equals(type, "5")) {
            withSharedQqDir = false;
            rootPath = FileUtils.getNeteaseRootDir();
            currentPath = rootPath;
            loadFolder("", currentPath, true, withSharedQqDir);
        } else if (TextUtils.equals(type, "11")) {
            withSharedQqDir = false;
            rootPath = FileUtils.getCameraDir();
            currentPath = rootPath;
            loadFolder("", currentPath, true, withSharedQqDir);
        } else {
            withSharedQqDir = false;
            rootPath = FileUtils.getStoragePath();
            currentPath = rootPath;
            loadFolder("", currentPath, true, withSharedQqDir);
        }

    }

    private void findViews() {

        pathText = findViewById(R.id.tv_path);
        recyclerView = findViewById(R.id.recyclerview);
    }

    private void initRecycler() {

        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FloderFileAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new FloderFileAdapter.OnFileClickListener() {
            @Override
            public void onFileClick(String fileName, String path, boolean isFolder) {

                // Clicks always pass withSharedQqDir false, so the merged QQ listing only appears for
                // the root loaded in onCreate.
                loadFolder(fileName, path, isFolder, false);
            }
        });
    }

    private void loadFolder(final String fileName, final String path, boolean isGroupPath, final boolean withSharedQqDir) {

        // isGroupPath true means path is a folder to list. False means a file was tapped and
        // fileName is checked for conversion.
        if (isGroupPath) {
            showProgress("加载中...");
            // currentPath is set before the thread starts, so the handler accepts only the listing
            // of this latest request.
            currentPath = path;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    List<FloderFileBean> floderLists = new ArrayList<>();
                    // The file system is read on the worker thread, keeping the main thread free
                    // while large folders load.
                    List<FloderFileBean> tempList = FileUtils.listFolderEntries(path);
                    List<FloderFileBean> qqTempList = new ArrayList<>();
                    if (withSharedQqDir) {
                        qqTempList = FileUtils.listFolderEntries(FileUtils.getQqRecvDir(false));
                    }
                    if (withSharedQqDir) {
                        floderLists.addAll(tempList);
                        floderLists.addAll(qqTempList);
                        // The merged list is sorted by FloderFileBean's natural order. A
                        // single-folder listing is sent in the order listFolderEntries returns.
                        Collections.sort(floderLists);
                        Message msg = Message.obtain();
                        msg.what = 98;
                        // The bundle carries the listed path so the handler can compare it with
                        // currentPath.
                        msg.getData().putString("path", path);
                        msg.obj = floderLists;
                        handler.sendMessage(msg);
                    } else {
                        Message msg = Message.obtain();
                        msg.what = 98;
                        msg.getData().putString("path", path);
                        msg.obj = tempList;
                        handler.sendMessage(msg);
                    }
                }
            }).start();
            // The path label changes at once, while the list still shows the previous folder until
            // the message arrives.
            pathText.setText(path);
        } else {
            if (FileUtils.isVoiceFile(fileName) || FileUtils.isMp4File(fileName)) {
                // These endings pass the voice-file check but are refused with the same toast as
                // unknown formats.
                if (fileName.endsWith(".silk") || fileName.endsWith("._soul") || fileName.endsWith(".16k_soul") || fileName.endsWith(".48k_soul")) {
                    ToastUtil.showBottomToast("此格式暂不支持转换！");
                } else {
                    CommonDialog.getInstance().showConfirmDialog(context, fileName, "是否转换此音视频文件？", "取消", "确定", new CommonDialog.DialogClickListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {

                            Intent intent = new Intent();
                            // The extra keys "selectPath" and "floderName" must match the keys
                            // DrawVoiceActivity reads in onActivityResult.
                            intent.putExtra("selectPath", path);
                            intent.putExtra("floderName", fileName);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void onNegative(DialogInterface dialog) {}
                    });
                }
            } else {
                ToastUtil.showBottomToast("此格式暂不支持转换！");
            }
        }
    }

    //加载进度弹窗
    private void showProgress(String msg) {

        if (progressDialog == null) {
            progressDialog = new LoadingDialog(context);
            // Unlike the dialog in DrawVoiceActivity, this one is cancelable. Closing it does not
            // stop the listing, which still replaces the list when it arrives.
            progressDialog.setCancelable(true);
        }
        progressDialog.setMessage(msg);
        if (progressDialog != null) {
            try {
                progressDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void hideProgress() {

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBackPressed() {

        if (handler != null) {
            // Pending listings are dropped before navigating. A worker that finishes later is
            // filtered out by the path check, because currentPath changes below.
            handler.removeCallbacksAndMessages(null);
        }
        hideProgress();
        // At the root the activity finishes with no result set.
        if (TextUtils.equals(currentPath, rootPath)) {
            finish();
        } else {
            try {

                // For "/a/b/c", lastIndexOf("/") is 4, so parentPath is "/a/b". A path with no
                // slash makes substring(0, -1) throw, and the catch finishes the activity.
                String parentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
                // withSharedQqDir is false here, so going back up to the QQ root lists only the primary
                // folder.
                loadFolder("", parentPath, true, false);
            } catch (Exception e) {
                e.printStackTrace();
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Removes queued listings so the handler does not update the adapter after the activity is
        // destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        hideProgress();
        super.onDestroy();
    }
}
