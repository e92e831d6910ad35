/*
 * Shows the voice-material screen: a list of group folders beside a list of files in the selected
 * group, with entries for import, collection, batch work, recording and group management. Folder
 * and file lists are read on plain background threads and handed back through the handler field,
 * which sorts files newest first before filling the adapter. current_floder is the shared state
 * that ties these together: empty means the default group, otherwise it names a subfolder of
 * FileUtils.getGroupDir(), and it is passed to the screens launched from here. Audio preview uses
 * either MediaPlayer or an AudioTrack fed by AudioPlayTask, and playAudio releases any earlier
 * player before starting another; onPause and onDestroyView release whichever is active.
 */
package swin.com.iapp.filelist;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import swin.com.iapp.AppConfig;
import swin.com.iapp.BatchActivity;
import swin.com.iapp.ImportVoiceActivity;
import swin.com.iapp.MainActivity;
import swin.com.iapp.MyCollectActivity;
import swin.com.iapp.R;
import swin.com.iapp.RecordActivity;
import swin.com.iapp.SelectVoiceFloderActivity;
import swin.com.iapp.adapter.FolderAdapter;
import swin.com.iapp.adapter.VoiceFileAdapter;
import swin.com.iapp.base.BaseFragment;
import swin.com.iapp.bean.FileInfoBean;
import swin.com.iapp.bean.FloderFileBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.FileOperationDialog;
import swin.com.iapp.permission.PermissionRequest;
import swin.com.iapp.permission.PermissionRequestImpl;
import swin.com.iapp.popup.ImportVoicePopup;
import swin.com.iapp.util.AudioPlayTask;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;
import swin.com.iapp.util.UpyunUploader;

/**
 * Registered as the swipe-refresh listener in bindViews, so a pull gesture calls onRefresh, which
 * reloads the current group through loadData.
 */
public class VoiceFileFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared fragment returned by getInstance; onDestroy clears it only when it still points at
     * the fragment being destroyed.
     */
    private static VoiceFileFragment instance;

    private View mView;
    private RecyclerView mRecyclerViewFloder;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private VoiceFileAdapter mAdapter;
    private FolderAdapter mFolderAdapter;
    /**
     * Selected group name. An empty string stands for the default group and makes loadData read
     * FileUtils.getDefaultGroupDir() instead of a subfolder.
     */
    private String current_floder = "";
    private TextView tv_daoru;
    private TextView tv_collect;
    private TextView tv_piliang;
    private TextView tv_group;
    private RelativeLayout ll_daoru, ll_collect, ll_piliang, ll_group, ll_upload;
    private UpyunUploader uploader;
    /**
     * Kept so showImportDialog can tell whether its popup is still on screen and avoid opening a
     * second one.
     */
    private ImportVoicePopup mImportDialog;
    /**
     * Stays false until the first onResume has run, which is what lets setUserVisibleHint know
     * that the views are already bound.
     */
    private boolean resumed = false;
    /**
     * rl_empty and ll_content are shown one at a time; checkPermission picks which one is visible.
     */
    private RelativeLayout rl_empty;
    private LinearLayout ll_content;

    /**
     * Returns one shared static instance with an empty arguments bundle. Every caller gets the
     * same fragment object, including after its view is recreated, until the fragment is destroyed.
     */
    public static VoiceFileFragment getInstance() {
        if (instance == null) {
            instance = new VoiceFileFragment();
            Bundle bundle = new Bundle();
            instance.setArguments(bundle);
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindViews has to run first because initFolderView and initFileListView use the
        // RecyclerViews it looks up. Both adapters must also exist before onResume, because
        // loadFloderList and the handler write into them.
        mView = inflater.inflate(R.layout.fragment_two, container, false);
        bindViews();
        initFolderView();
        initFileListView();
        uploader = new UpyunUploader();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so files added or changed by the import, batch or record
        // screens appear when the user comes back.
        loadFloderList();
        loadData();
        checkPermission();
        resumed = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // resumed is set only after the first onResume. A visibility change that comes before
        // the views exist therefore does not touch them.
        if (isVisibleToUser && resumed) {
            loadFloderList();
            loadData();
            checkPermission();
            // The preference defaults to true, so the storage request is made the first time the
            // tab becomes visible after a resume. Writing false afterwards keeps it from being
            // requested again on later visits.
            if (PrefsUtil.getBoolean(getActivity(), "first_show_allow", true)) {
                ((MainActivity) getActivity()).requestStoragePermission();
                PrefsUtil.putBoolean(getActivity(), "first_show_allow", false);
            }
        }
    }

    //未授权界面逻辑
    private void checkPermission() {
        if (!PermissionRequestImpl.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            rl_empty.setVisibility(View.VISIBLE);
            ll_content.setVisibility(View.GONE);
        } else {
            rl_empty.setVisibility(View.GONE);
            ll_content.setVisibility(View.VISIBLE);
        }
    }

    private void bindViews() {
        mRecyclerViewFloder = mView.findViewById(R.id.rv_floder);
        mSwipeRefreshLayout = mView.findViewById(R.id.swiperefreshlayout);
        mRecyclerView = mView.findViewById(R.id.recyclerview);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Colours cycle on the refresh spinner; the spinner is stopped by the handler once a file
        // list arrives.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.red, R.color.black);
        rl_empty = mView.findViewById(R.id.rl_empty);
        ll_content = mView.findViewById(R.id.ll_content);
        ll_daoru = mView.findViewById(R.id.ll_daoru);
        ll_collect = mView.findViewById(R.id.ll_collect);
        ll_piliang = mView.findViewById(R.id.ll_piliang);
        ll_group = mView.findViewById(R.id.ll_group);
        ll_upload = mView.findViewById(R.id.ll_upload);
        tv_daoru = mView.findViewById(R.id.tv_daoru);
        tv_collect = mView.findViewById(R.id.tv_collect);
        tv_piliang = mView.findViewById(R.id.tv_piliang);
        tv_group = mView.findViewById(R.id.tv_group);

        ll_daoru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission, the click only asks MainActivity to request it and
                // goes no further, so the import popup never opens without access.
                if (!PermissionRequestImpl.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    ((MainActivity) getActivity()).requestStoragePermission();
                    return;
                }
                // When AppConfig.accessMode is "1", the directory grant reported by
                // FileUtils.hasPersistedPermission is also required. Without it, the permission
                // dialog opens instead of the import popup.
                if (TextUtils.equals(AppConfig.accessMode, "1")) {
                    boolean hasPermission = FileUtils.hasPersistedPermission(FileUtils.QQ_DATA_DIR);
                    if (hasPermission) {
                        showImportDialog();
                    } else {
                        CommonDialog.getInstance().showPermissionDialog(getActivity(),hasPermission,true);
                    }
                } else {
                    showImportDialog();
                }
            }
        });
        ll_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When checkLogin returns false, nothing else in this handler runs. The storage
                // and directory-grant checks follow the same order as the import button.
                if (checkLogin(getActivity())) {
                    if (!PermissionRequestImpl.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        ((MainActivity) getActivity()).requestStoragePermission();
                        return;
                    }
                    if (TextUtils.equals(AppConfig.accessMode, "1")) {
                        boolean hasPermission = FileUtils.hasPersistedPermission(FileUtils.QQ_DATA_DIR);
                        if (hasPermission) {
                            MyCollectActivity.start(getActivity());
                        } else {
                            CommonDialog.getInstance().showPermissionDialog(getActivity(),hasPermission,true);
                        }
                    } else {
                        MyCollectActivity.start(getActivity());
                    }
                }
            }
        });
        ll_piliang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The batch screen receives current_floder, so an empty value hands it the default
                // group.
                BatchActivity.start(getActivity(), current_floder);
            }
        });

        ll_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // The title shows the default-group label when current_floder is empty; that label
                // is compared against below to refuse delete and rename.
                String groupName = TextUtils.isEmpty(current_floder) ? "默认分组" : current_floder;
                builder.setTitle("当前：" + groupName);
                builder.setCancelable(true);
                builder.setItems(new String[]{"  新建分组", "  删除当前分组", "  重命名当前分组"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the index into the three labels above: 0 creates, 1 deletes, 2
                        // renames the current group.
                        switch (which) {
                            case 0:
                                if (!PermissionRequestImpl.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    ((MainActivity) getActivity()).requestStoragePermission();
                                    return;
                                }
                                showGroupEditDialog("新建分组", "", "");
                                break;
                            case 1:
                                if (!TextUtils.equals("默认分组", groupName)) {
                                    // Built from the group directory and current_floder, which is
                                    // never empty on this branch because the default group was
                                    // excluded above.
                                    final String path =FileUtils.getGroupDir() + "/" + current_floder;
                                    deleteGroup(path);
                                } else {
                                    ToastUtil.showBottomToast("该分组无法删除");
                                }
                                break;
                            case 2:
                                if (!TextUtils.equals("默认分组", groupName)) {
                                    // Passing a non-empty old path is what makes
                                    // showGroupEditDialog rename instead of create; the current
                                    // name pre-fills the input.
                                    showGroupEditDialog("重命名分组", groupName, FileUtils.getGroupDir() + "/" + current_floder);
                                } else {
                                    ToastUtil.showBottomToast("该分组无法重命名");
                                }
                                break;
                        }
                    }
                }).create();
                AlertDialog groupDialog = builder.create();
                groupDialog.show();
            }
        });
        ll_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RecordActivity.start(getActivity());
            }
        });
    }

    //导入逻辑
    private void showImportDialog() {
        // Returns early while the popup is still showing, so repeated taps do not stack popups.
        if (mImportDialog != null && mImportDialog.isShowing()) {
            return;
        }
        mImportDialog = new ImportVoicePopup(getActivity());
        mImportDialog.showAsDropDown(tv_daoru);
        // Each entry checks login and then starts ImportVoiceActivity with current_floder and a
        // fixed source code string. Only the code differs between the entries.
        mImportDialog.setListener(new ImportVoicePopup.ImportListener() {
            @Override
            public void onWechatFile() {
                if (checkLogin(getActivity())) {
                    ImportVoiceActivity.start(getActivity(), current_floder, "3");
                }
            }

            @Override
            public void onQqDownload() {
                if (checkLogin(getActivity())) {
                    ImportVoiceActivity.start(getActivity(), current_floder, "2");
                }
            }

            @Override
            public void onLocalFile() {
                if (checkLogin(getActivity())) {
                    ImportVoiceActivity.start(getActivity(), current_floder, "1");
                }
            }

            @Override
            public void onDuoduoFile() {
                if (checkLogin(getActivity())) {
                    ImportVoiceActivity.start(getActivity(), current_floder, "4");
                }
            }

            @Override
            public void onZuiyouFile() {
                if (checkLogin(getActivity())) {
                    ImportVoiceActivity.start(getActivity(), current_floder, "5");
                }
            }

            @Override
            public void onNeteaseFile() {
                if (checkLogin(getActivity())) {
                    ImportVoiceActivity.start(getActivity(), current_floder, "6");
                }
            }

            @Override
            public void onHuohuaFile() {
                if (checkLogin(getActivity())) {
                    ImportVoiceActivity.start(getActivity(), current_floder, "11");
                }
            }

            @Override
            public void onYiguanFile() {
                if (checkLogin(getActivity())) {
                    ImportVoiceActivity.start(getActivity(), current_floder, "12");
                }
            }
        });
    }

    /**
     * Shared by create and rename. An empty oldPath means create; otherwise the folder at oldPath
     * is renamed to the entered name inside the group directory.
     */
    private void showGroupEditDialog(String title, final String currentName, final String oldPath) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        // 通过LayoutInflater来加载一个xml的布局文件作为一个View对象
        final AlertDialog dialog = builder.create();
        View view = View.inflate(getActivity(), R.layout.dialog_edit, null);
        // 把这个View 对象直接传进setView中
        dialog.setView(view);
        final EditText editText = view.findViewById(R.id.et_input);
        if (!TextUtils.isEmpty(currentName)) {
            editText.setText(currentName);
            // Puts the cursor at the end of the name, but no further than position 26. For
            // example, a 30-character name gets the cursor at 26, and a 5-character name at 5.
            editText.setSelection(currentName.length() > 26 ? 26 : currentName.length());
        }
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String groupName = editText.getText().toString();
                // An empty name and a name containing any space are both rejected with the same
                // toast, and the dialog action ends there.
                if (TextUtils.isEmpty(groupName) || groupName.contains(" ")) {
                    ToastUtil.showBottomToast("分组名称不能有空格！");
                    return;
                }
                if (!TextUtils.isEmpty(oldPath)) {//非新建，重命名
                    File newFile = new File(FileUtils.getGroupDir() + File.separator + groupName);
                    // The rename only goes ahead when nothing exists yet at the target path, so an
                    // existing group is never overwritten.
                    if (!newFile.exists()) {
                        //重命名
                        boolean result = FileUtils.renameFile(oldPath, FileUtils.getGroupDir() + File.separator + groupName);
                        if (result) {
                            ToastUtil.showBottomToast("重命名成功！");
                            // current_floder and the adapter selection are switched to the new
                            // name before reloading. Otherwise loadData would read the old, now
                            // missing path.
                            current_floder = groupName;
                            mFolderAdapter.setSelection(groupName);
                            loadFloderList();
                            loadData();
                        } else {
                            ToastUtil.showBottomToast("重命名失败！");
                        }
                    } else {
                        ToastUtil.showBottomToast("分组名称已存在！");
                    }
                } else {//新建
                    File newFolder = new File(FileUtils.getGroupDir() + File.separator + groupName);
                    if (!newFolder.exists()) {
                        // After creating the folder, only the folder list is reloaded, because the
                        // selected group and its files stay the same.
                        newFolder.mkdirs();
                        ToastUtil.showBottomToast("分组创建成功！");
                        loadFloderList();
                    } else {
                        ToastUtil.showBottomToast("分组名称已存在！");
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * 删除分组
     *
     * @param path
     */
    private void deleteGroup(final String path) {
        // Deletion runs on a new thread after confirmation, since the delete is recursive. Every
        // UI update from that thread goes back through handler.post.
        CommonDialog.getInstance().showConfirmDialog(getActivity(), "提示", "删除当前分组，是否继续？（不可恢复，谨慎操作）", "取消", "确定", new CommonDialog.DialogClickListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // When the path is not an existing file, only a failure toast is shown and
                        // the lists are left as they are.
                        if (FileUtils.isExistingFile(new File(path))) {
                            try {
                                FileUtils.deleteRecursive(path);
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showBottomToast("已删除");
                                        // After a successful delete the selection falls back to
                                        // the default group. Clearing current_floder and calling
                                        // loadDefaultData keeps the file list off the deleted
                                        // path.
                                        mFolderAdapter.resetSelection();
                                        current_floder = "";
                                        loadFloderList();
                                        loadDefaultData();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.showBottomToast("删除失败！");
                                        // On an exception part of the tree may already be gone, so
                                        // both the folder list and the current group's files are
                                        // reloaded.
                                        loadFloderList();
                                        loadData();
                                    }
                                });
                            }

                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showBottomToast("删除失败！");
                                }
                            });
                        }

                    }
                }).start();
            }

            @Override
            public void onNegative(DialogInterface dialog) {

            }
        });
    }

    /**
     * 分组列表
     */
    private void initFolderView() {
        mRecyclerViewFloder.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerViewFloder.setItemAnimator(new DefaultItemAnimator());
        mFolderAdapter = new FolderAdapter(getActivity());
        mRecyclerViewFloder.setAdapter(mFolderAdapter);
        mFolderAdapter.setListener(new FolderAdapter.FolderListener() {
            @Override
            public void onFolderSelected(String floder) {
                // The value "newcreate" is treated as a request to create a group rather than as a
                // folder name to select.
                if (TextUtils.equals("newcreate", floder)) {//新建文件夹
                    if (!PermissionRequestImpl.hasPermissions(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        // The request uses code 321 and its callbacks are empty. Once permission
                        // is granted, the user has to tap the create entry again to get the
                        // dialog.
                        PermissionRequestImpl.ofActivity(getActivity())
                                .setRequestCode(321)
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                        Manifest.permission.READ_EXTERNAL_STORAGE)
                                .setCallback(new PermissionRequest.PermissionCallback() {
                                    @Override
                                    public void onGranted(int requestCode, String... permissions) {
                                    }

                                    @Override
                                    public void onDenied(int requestCode, String... permissions) {
                                    }
                                })
                                .request();
                        return;
                    }
                    showGroupEditDialog("新建分组", "", "");

                } else {
                    // Any other value becomes the selected group, and its files are loaded right
                    // away.
                    current_floder = floder;
                    loadData();
                }

            }
        });
    }

    /**
     * 文件列表
     */
    private void initFileListView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new VoiceFileAdapter(getActivity());
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener(new VoiceFileAdapter.VoiceFileClickListener() {
            @Override
            public void onFileNameClick(final String fileName, final String filePath) {
                // .jpg entries get a view/delete menu; every other file gets the audio operation
                // menu from FileOperationDialog.
                if (fileName.endsWith(".jpg")) {
                    final String[] jpgActions = {"查看", "删除"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("请选择你的操作");
                    builder.setCancelable(true);
                    // 第二个参数是具体响应事件的监听器
                    builder.setItems(jpgActions, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String action = jpgActions[which];
                            // Branches on the label text rather than the index, so changing the
                            // order of jpgActions does not change which action runs.
                            switch (action) {
                                case "删除":
                                    CommonDialog.getInstance().showConfirmDialog(getActivity(), fileName, "是否确定删除？（不可恢复，谨慎操作）", "取消", "确定", new CommonDialog.DialogClickListener() {
                                        @Override
                                        public void onPositive(DialogInterface dialog) {
                                            // The file is deleted on the UI thread here. The list
                                            // reloads only on success; on failure the entry stays
                                            // and a toast is shown.
                                            if (FileUtils.deleteFile(filePath)) {
                                                ToastUtil.showBottomToast("已删除!");
                                                loadData();
                                            } else {
                                                ToastUtil.showBottomToast("删除失败!");
                                            }
                                        }

                                        @Override
                                        public void onNegative(DialogInterface dialog) {

                                        }
                                    });
                                    break;
                                case "查看":
                                    openImageFile(filePath);
                                    break;
                            }
                        }
                    }).create();
                    AlertDialog menuDialog = builder.create();
                    menuDialog.show();

                } else {
                    String[] actions = {"试听", "移动", "重命名", "删除"};
                    // The upload entry is added at the front only when AppConfig.showUploadOption is
                    // set.
                    if (AppConfig.showUploadOption) {
                        actions = new String[]{"上传", "试听", "移动", "重命名", "删除"};
                    }
                    // The dialog receives current_floder, the file name and the path. onComplete
                    // reloads the list so it shows whatever the dialog changed.
                    FileOperationDialog.getInstance().showFileMenu(getActivity(), current_floder, fileName, filePath, actions, new FileOperationDialog.FileActionListener() {
                        @Override
                        public void onUpload(String filename, String filepath) {
                            SelectVoiceFloderActivity.start(getActivity(), filename, filepath, false);
                        }

                        @Override
                        public void onPlay(String filePath) {
                            playAudio(filePath);
                        }

                        @Override
                        public void onComplete() {
                            loadData();
                        }

                    });
                }
            }

            @Override
            public void onFileIconClick(String fileName, String filePath) {
                // Tapping the icon skips the menu: images open in a viewer and everything else
                // goes straight to playAudio.
                if (fileName.endsWith(".jpg")) {
                    openImageFile(filePath);
                } else {
                    playAudio(filePath);
                }
            }
        });
    }

    private void openImageFile(String finalFilePath) {
        File file = new File(finalFilePath);
        Intent intent = new Intent();
        Uri data = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(getActivity(), "swin.com.iapp.fileprovider", file);
            intent.setDataAndType(data, "image/jpeg");
        } else {
            intent.setDataAndType(data, "image/jpeg");
        }

        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Lets the receiving viewer read the content URI without holding storage permission
        // itself.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        getActivity().startActivity(intent);
    }

    private void loadFloderList() {
        List<FloderFileBean> mList;
        // Subfolders of the group directory sit between two fixed entries: the default group at
        // index 0 and the create entry at the end. For example, folders A and B give default, A,
        // B, create.
        mList = FileUtils.listFolders(FileUtils.getGroupDir());
        mList.add(0, new FloderFileBean("默认分组"));
        mList.add(new FloderFileBean("新建分组"));
        mFolderAdapter.replaceItems(mList);
    }

    /**
     * Created when the fragment is constructed, so it is bound to that thread's looper. Background
     * loaders post through it so adapter and spinner updates happen on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // msg.obj is the list built by loadData or loadDefaultData, and it is sorted
                    // in place before being handed to the adapter.
                    List<FileInfoBean> list = (List<FileInfoBean>) msg.obj;
                    Collections.sort(list, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {

                            return compareByModified((FileInfoBean) o1, (FileInfoBean) o2);
                        }

                        // 按修改时间倒序
                        public int compareByModified(FileInfoBean cs1, FileInfoBean cs2) {
                            long modified1 = cs1.getLastModified();
                            long modified2 = cs2.getLastModified();
                            long modifiedDiff = modified2 - modified1;
                            if (modifiedDiff > 0) {
                                return 1;
                            } else if (modifiedDiff < 0) {
                                return -1;
                            }
                            return 0;
                        }

                    });
                    // Replaces the whole list and then stops the pull-to-refresh spinner, whether
                    // the load came from a swipe or not.
                    mAdapter.replaceItems(list);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                case 2:
                    List<FileInfoBean> list2 = (List<FileInfoBean>) msg.obj;
                    Collections.sort(list2, new Comparator() {
                        @Override
                        public int compare(Object o1, Object o2) {

                            return compareByModified((FileInfoBean) o1, (FileInfoBean) o2);
                        }

                        // 按修改时间倒序
                        public int compareByModified(FileInfoBean cs1, FileInfoBean cs2) {
                            long modified1 = cs1.getLastModified();
                            long modified2 = cs2.getLastModified();
                            long modifiedDiff = modified2 - modified1;
                            if (modifiedDiff > 0) {
                                return 1;
                            } else if (modifiedDiff < 0) {
                                return -1;
                            }
                            return 0;
                        }

                    });
                    mAdapter.replaceItems(list2);
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    };

    private void loadData() {
        // An empty selection goes to the default-group loader; any other group is read below on
        // its own thread.
        if (TextUtils.isEmpty(current_floder)) {
            loadDefaultData();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    List<FileInfoBean> files;
                    // That one named group is listed with listJpgFiles, so only images appear.
                    // Every other group is listed recursively with an empty filter.
                    if(TextUtils.equals(current_floder, "QQ闪照")){
                        files = FileUtils.listJpgFiles(FileUtils.getGroupDir() + "/" + current_floder);
                    }else {
                        files = FileUtils.listFilesRecursive(FileUtils.getGroupDir() + "/" + current_floder,"");
                    }
                    Message msg = Message.obtain();
                    msg.obj = files;
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    private void loadDefaultData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is sorted by natural order first and re-sorted by modified time in the
                // handler. Collections.sort is stable, so files with equal timestamps keep this
                // first order.
                List files = FileUtils.listFilesRecursive(FileUtils.getDefaultGroupDir(), "");
                Collections.sort(files);
                Message msg = Message.obtain();
                msg.obj = files;
                msg.what = 1;
                handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    private MediaPlayer mMediaPlayer;
    private String currPath;
    private AudioPlayTask audioPlayTask;
    private AudioTrack audioTrack;
    private int bufferSize;

    /**
     * Acts as a toggle: it always stops whatever is playing first. It then returns if filePath is
     * the file that was playing, and otherwise starts the new file.
     */
    private void playAudio(final String filePath) {

        try {
            //停止当前播放
            if (mMediaPlayer != null) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
            }
            if (mMediaPlayer != null) {
                mMediaPlayer = null;
            }
            if (audioPlayTask != null) {
                audioPlayTask.cancel(true);
                audioPlayTask.clearListener();
                audioPlayTask = null;
            }
            if (audioTrack != null) {
                audioTrack.release();
                audioTrack = null;
            }
            // Example: tapping file X while X plays stops it, clears currPath and returns. Tapping
            // Y while X plays stops X and goes on to start Y.
            if (TextUtils.equals(currPath, filePath) ) {
                currPath = "";
                return;
            }
            if (FileUtils.isPlainVoiceFile(filePath)) {
                // An .slk or .amr file whose header passes isAmrOrSilkHeader is decoded through
                // AudioTrack; any other plain voice file goes to MediaPlayer.
                if((FileUtils.isSlkFile(filePath) || FileUtils.isAmrFile(filePath)) && FileUtils.isAmrOrSilkHeader(filePath)){
                    playWithAudioTrack(filePath);
                }else {
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(filePath);
                    // Prepares asynchronously and starts in onPrepared, so the UI thread does not
                    // block. currPath is set at once so a second tap counts as a stop.
                    mMediaPlayer.prepareAsync();
                    currPath = filePath;
                    mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();  //开始播放
                        }
                    });
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer player) {
                            // Clearing currPath when playback ends makes the next tap on the same
                            // file start it again instead of counting as a stop.
                            currPath = "";
                            if (mMediaPlayer != null) {
                                mMediaPlayer.release();
                            }
                            if (mMediaPlayer != null) {
                                mMediaPlayer = null;
                            }

                        }
                    });
                    return;
                }

            } else if (FileUtils.isSilkHeader(filePath) || FileUtils.isSoulFile(filePath)) {
                playWithAudioTrack(filePath);
            } else {
                ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
        }
    }

    private void playWithAudioTrack(String filePath) {
        try {
            int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
            int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            // Plays 16-bit mono PCM. The rate starts at 24000 Hz and is changed to 16000 or 48000
            // only when the matching FileUtils check matches the file.
            int sampleRateInHz = 24000;  // 默认采样率

            if(FileUtils.isSoul16kFile(filePath)) {
                sampleRateInHz = 16000;
            }else if (FileUtils.isSoul48kFile(filePath)){
                sampleRateInHz = 48000;
            }

            // getMinBufferSize returns ERROR_BAD_VALUE when this rate, channel and encoding
            // combination is not supported. Playback is then abandoned before any AudioTrack is
            // created.
            bufferSize = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
            if (bufferSize == AudioTrack.ERROR_BAD_VALUE) {
                ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
                return;
            }
            // MODE_STREAM means the track plays whatever AudioPlayTask writes to it in chunks of
            // bufferSize.
            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRateInHz, channelConfig,
                    audioFormat, bufferSize, AudioTrack.MODE_STREAM);

            audioPlayTask = new AudioPlayTask(audioTrack, filePath, bufferSize);
            audioPlayTask.execute();
            // currPath marks this file as playing, so a repeat tap stops it. The finish listener
            // clears it again when the task reports the end of playback.
            currPath = filePath;
            audioPlayTask.setListener(new AudioPlayTask.PlaybackListener() {
                @Override
                public void onFinished() {
                    currPath = "";
                }
            });

        } catch (Exception e) {
            // currPath is reset here so a failed start does not make the next tap on the same file
            // count as a stop.
            e.printStackTrace();
            currPath = "";
            ToastUtil.showBottomToast("该素材格式不支持试听,但可以发送使用！");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases every player when the fragment pauses, so audio never keeps playing
        // behind another screen.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer = null;
        }
        if (audioPlayTask != null) {
            audioPlayTask.cancel(true);
            audioPlayTask.clearListener();
            audioPlayTask = null;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
        if (mMediaPlayer != null) {
            mMediaPlayer = null;
        }
        if (audioPlayTask != null) {
            audioPlayTask.cancel(true);
            audioPlayTask.clearListener();
            audioPlayTask = null;
        }
        if (audioTrack != null) {
            audioTrack.release();
            audioTrack = null;
        }

        // Drops any loader results and posted runnables still queued, so they do not reach
        // adapters of a view that has been destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only when it is this fragment, so getInstance builds a new
        // one the next time it is called.
        if (instance == this) {
            instance = null;
        }
    }
}
