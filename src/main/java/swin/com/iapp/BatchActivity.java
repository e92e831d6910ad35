/*
 * Lists the files of one group directory, lets the user select some of them, and then either moves
 * them into another group or deletes them. The caller passes the group name through an intent
 * extra; an empty or missing name means the default group directory. onCreate resolves that
 * directory into currentPath, loads a sorted listing into the adapter, and builds the list of move
 * targets. The move and delete actions read the selected names from the adapter, work on files
 * under currentPath, then clear the selection and reload. Pull-to-refresh reloads the same
 * directory.
 */
package swin.com.iapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import swin.com.iapp.adapter.VoiceSelectAdapter;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.FileInfoBean;
import swin.com.iapp.bean.FloderFileBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.ToastUtil;

public class BatchActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private VoiceSelectAdapter adapter;

    /**
     * Group name taken from the intent. Null or empty selects the default group directory; any
     * other value is a subfolder of the group directory.
     */
    private String folderName;
    /**
     * Directory last listed by loadFiles. Move and delete build each source path as currentPath +
     * "/" + name, so this must be set before any menu action runs.
     */
    private String currentPath;
    /**
     * Move targets in the order the move dialog shows them. The dialog's clicked index is applied
     * to an array copied from this list.
     */
    private List<String> folderNames = new ArrayList<>();

    public static void start(Activity activity, String folderName) {
        Intent intent = new Intent(activity, BatchActivity.class);
        intent.putExtra("floderName", folderName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch);

        // Null when the activity is started without the extra; TextUtils.isEmpty treats null the
        // same as "".
        folderName = getIntent().getStringExtra("floderName");

        initViews();
        initRecyclerView();

        // Must run before the menu can act, because it is what sets currentPath.
        loadFiles(folderName);

        loadFolders();
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.swiperefreshlayout);
        recyclerView = findViewById(R.id.recyclerview);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.blue, R.color.red, R.color.black);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadFolders() {
        // One entry per folder found under the group directory; only the folder names are kept as
        // targets.
        List<FloderFileBean> folders = FileUtils.listFolders(FileUtils.getGroupDir());
        for (int i = 0; i < folders.size(); i++) {
            folderNames.add(folders.get(i).getFileName());
        }

        // inside a named group the default group becomes a move target and the current group does not
        if (!TextUtils.isEmpty(folderName)) {
            folderNames.add(0, "默认分组");

            // remove(Object) drops only the first matching name and does nothing if the current
            // group is not in the list.
            folderNames.remove(folderName);
        }
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new VoiceSelectAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    private void loadFiles(String folderName) {
        // Example: folderName "work" gives groupDir + "/work"; null or "" gives the default group
        // directory.
        if (TextUtils.isEmpty(folderName)) {
            currentPath = FileUtils.getDefaultGroupDir();
        } else {
            currentPath = FileUtils.getGroupDir() + "/" + folderName;
        }

        List<FileInfoBean> list = FileUtils.listFilesRecursive(currentPath, "");
        // The order comes from FileInfoBean's natural ordering, so that type must be Comparable.
        Collections.sort(list);
        adapter.replaceItems(list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.toolbar_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case R.id.action_move:
                showMoveDialog();
                break;
            case R.id.action_delete:
                showDeleteDialog();
                break;
        }

        // Always reports the item as handled, whatever the superclass returned.
        return true;
    }

    private void showMoveDialog() {
        final List<String> selected = adapter.getSelectedNames();
        if (selected.isEmpty()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("移动所选的" + selected.size() + "项至：");
        builder.setCancelable(true);
        // Snapshot of the targets; `which` in the click handler indexes this array.
        final String[] items = folderNames.toArray(new String[folderNames.size()]);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String moveTo;
                final String prefix;

                // Example: picking the default entry moves "a.mp3" to defaultGroupDir + "/a.mp3";
                // picking "music" moves it to groupDir + "/music/a.mp3". The file name is kept in
                // both cases.
                if (TextUtils.equals("默认分组", items[which])) {
                    moveTo = FileUtils.getDefaultGroupDir();
                    prefix = "";
                } else {
                    moveTo = FileUtils.getGroupDir();
                    prefix = "/" + items[which];
                }

                for (int i = 0; i < selected.size(); i++) {
                    String name = selected.get(i);
                    FileUtils.renameFile(currentPath + "/" + name, moveTo + prefix + "/" + name);
                }

                // The selection is cleared before the reload, so names that have already been
                // moved are not kept as selected.
                adapter.clearSelection();
                loadFiles(folderName);

                ToastUtil.showBottomToast("移动完成！");
            }
        }).create();
        builder.create().show();
    }

    private void showDeleteDialog() {
        final List<String> selected = adapter.getSelectedNames();
        if (selected.isEmpty()) {
            return;
        }

        CommonDialog.getInstance().showConfirmDialog(context, "提示", "是否立即删除以下" + selected.size() + "项？（不可恢复，谨慎操作）", "取消", "确定", new CommonDialog.DialogClickListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                // Runs only after the positive button. Each name is resolved under currentPath.
                for (int i = 0; i < selected.size(); i++) {
                    String name = selected.get(i);
                    File file = new File(currentPath + "/" + name);
                    // Names that are no longer an existing file are skipped.
                    if (FileUtils.isExistingFile(file)) {
                        file.delete();
                    }
                }

                adapter.clearSelection();
                loadFiles(folderName);

                ToastUtil.showBottomToast("已删除");
            }

            @Override
            public void onNegative(DialogInterface dialog) {

            }
        });
    }

    @Override
    public void onRefresh() {
        // The listing is loaded synchronously, so the spinner can be stopped as soon as it
        // returns.
        loadFiles(folderName);
        refreshLayout.setRefreshing(false);
    }
}
