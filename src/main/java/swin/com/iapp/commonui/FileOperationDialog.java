/*
 * Shows a file action menu and the follow-up dialogs for playing, collecting, moving, renaming,
 * uploading and deleting one file. showFileMenu maps the chosen label to an action. Play and
 * upload go to the FileActionListener, and collecting copies the file into the collection
 * directory. The remaining labels open a move, rename or delete-confirm dialog. Moving and
 * renaming both call FileUtils.renameFile, and deleting calls FileUtils.deleteFile. Each of these
 * calls onComplete only after its file call succeeds, so the caller can refresh.
 */
package swin.com.iapp.commonui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import swin.com.iapp.R;
import swin.com.iapp.adapter.FolderDialogAdapter;
import swin.com.iapp.bean.FloderFileBean;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.ToastUtil;

public class FileOperationDialog {

    private static final FileOperationDialog instance = new FileOperationDialog();
    /**
     * The instance has no fields, so sharing it carries no state from one menu to the next.
     */
    public static FileOperationDialog getInstance() {return instance;}

    /**
     * items are both shown and matched: the switch compares each tapped label with fixed strings,
     * so a label outside those cases falls to default and does nothing. folderName is the file's
     * current group and is used only for moving.
     */
    public void showFileMenu(@NonNull final Context context, final String folderName, final String fileName, final String filePath, final String[] items, final FileActionListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("请选择你的操作");
        builder.setCancelable(true);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (items[which]) {
                    case "试听":
                        if(listener != null){
                            listener.onPlay(filePath);
                        }
                        break;
                    case "收藏":
                        // The file is copied rather than moved, so the original stays and
                        // onComplete is not called. The copy keeps fileName inside the collection
                        // directory.
                        boolean ret = FileUtils.copyFileChannel(filePath, FileUtils.getCollectionDir() + "/" +fileName );
                        if(ret){
                            ToastUtil.showBottomToast("收藏成功！");
                        }else{
                            ToastUtil.showBottomToast("收藏失败！");
                        }
                        break;
                    case "移动":
                        showMoveDialog(context, folderName, fileName, filePath, listener);
                        break;
                    case "重命名":
                        showRenameDialog(context, fileName, filePath, listener);
                        break;
                    case "上传":
                        if(listener != null){
                            listener.onUpload(fileName, filePath);
                        }
                        break;
                    case "删除":
                        // Deletion waits for this confirm dialog, which is titled with the file
                        // name. onComplete fires only when deleteFile reports success.
                        CommonDialog.getInstance().showConfirmDialog(context, fileName, "是否确定删除？（不可恢复，谨慎操作）", "取消", "确定", new CommonDialog.DialogClickListener() {
                            @Override
                            public void onPositive(DialogInterface dialog) {
                                if (FileUtils.deleteFile(filePath)) {
                                    ToastUtil.showBottomToast("已删除!");
                                    if (listener != null) {
                                        listener.onComplete();
                                    }
                                } else {
                                    ToastUtil.showBottomToast("删除失败!");
                                }
                            }

                            @Override
                            public void onNegative(DialogInterface dialog) {

                            }
                        });
                        break;
                    default:

                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Edits only the base name and keeps the extension and directory. For filePath /a/b/song.mp3
     * and fileName song.mp3, dirPath is /a/b, the field starts as song and ext is mp3. Entering
     * tune then targets /a/b/tune.mp3. If fileName has no dot or filePath has no slash, substring
     * throws, and the catch shows the failure toast.
     */
    private void showRenameDialog(@NonNull final Context context, final String fileName, final String filePath, final FileActionListener listener) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("重命名");
            View view = View.inflate(context, R.layout.dialog_edit, null);
            builder.setView(view);
            final EditText editText = view.findViewById(R.id.et_input);
            final String dirPath = filePath.substring(0, filePath.lastIndexOf("/"));
            final String name = fileName.substring(0, fileName.lastIndexOf("."));
            final String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (!TextUtils.isEmpty(name)) {
                editText.setText(name);
                int len = name.length();
                // Puts the cursor at the end of the name, but no further than index 26; a
                // 30-character name gets the cursor at 26.
                editText.setSelection(len>26?26:len);
            }

            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String newName = editText.getText().toString();
                    // Empty input and an existing target are each refused with a toast before any
                    // rename is tried, so an existing target is not passed to renameFile.
                    if (!TextUtils.isEmpty(newName)) {
                        File file = new File(dirPath+"/"+newName+"."+ext);
                        if(!file.exists()){
                            if(FileUtils.renameFile(filePath,dirPath+"/"+newName+"."+ext)){
                                ToastUtil.showSystemToast("重命名成功！");
                                if(listener != null){
                                    listener.onComplete();
                                }
                            }else {
                                ToastUtil.showSystemToast("重命名失败！");
                            }
                        }else{
                            ToastUtil.showSystemToast("该名字已存在，请换一个名字！");
                        }
                    }else {
                        ToastUtil.showSystemToast("名字不能为空");
                    }
                }
            });


            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showSystemToast("重命名失败！");
        }
    }

    /**
     * 移动文件
     * @param context
     * @param srcFolderName     原目录名称
     * @param fileName          文件名
     * @param filePath          文件路径
     * @param listener          完成回调
     */
    private void showMoveDialog(@NonNull final Context context, final String srcFolderName, final String fileName, final String filePath, final FileActionListener listener) {
        // The choice list is built once, when the dialog opens.
        final List<String> strings = listFolderNames(srcFolderName);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("移动至");
        // The dialog is created before its view is set, so the select handler can dismiss this
        // same instance.
        final AlertDialog dialog = builder.create();
        View view = View.inflate(context, R.layout.dialog_list, null);
        dialog.setView(view);

        RecyclerView rv_recycleview = view.findViewById(R.id.rv_recycleview);
        Button btn_create = view.findViewById(R.id.btn_create);

        // The create button is hidden and its handler below is empty, so this dialog only moves
        // files into folders that are listed.
        btn_create.setVisibility(View.GONE);
        rv_recycleview.setLayoutManager(new LinearLayoutManager(context));
        rv_recycleview.setItemAnimator(new DefaultItemAnimator());

        FolderDialogAdapter adapter = new FolderDialogAdapter(context);
        rv_recycleview.setAdapter(adapter);
        adapter.replaceItems(strings);
        adapter.setListener(new FolderDialogAdapter.FolderSelectListener() {
            @Override
            public void onFolderSelected(String folderName) {
                String folderDir ;
                String tempPath ;
                // The default group label maps to getDefaultGroupDir with no subfolder; any other
                // name is a subfolder of getGroupDir. For folder work and file a.mp3, the target
                // is getGroupDir()/work/a.mp3.
                if(TextUtils.equals("默认分组",folderName)){
                    folderDir = "";
                    tempPath = FileUtils.getDefaultGroupDir();
                }else{
                    folderDir = "/" + folderName;
                    tempPath = FileUtils.getGroupDir();
                }

                if (FileUtils.renameFile(filePath, tempPath+folderDir+"/"+fileName)) {
                    ToastUtil.showSystemToast("移动成功！");
                    if(listener != null){
                        listener.onComplete();
                    }
                } else {
                    ToastUtil.showSystemToast("移动失败！");
                }
                // The dialog closes after the toast whether the move succeeded or failed.
                dialog.dismiss();
            }
        });

        btn_create.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog.show();
    }

    /**
     * Names come from the folders under getGroupDir. The current folder is removed by value, so a
     * file is not offered its own folder. Only the first equal entry is removed, and an empty or
     * null name removes nothing.
     */
    private List<String> listFolderNames(String folderName) {
        List<String> stringList = new ArrayList<>();
        List<FloderFileBean> floderFileBeens = FileUtils.listFolders(FileUtils.getGroupDir());
        for (int i = 0; i < floderFileBeens.size(); i++) {
            stringList.add(floderFileBeens.get(i).getFileName());
        }
        if(!TextUtils.isEmpty(folderName)){
            stringList.remove(folderName);
        }
        return stringList;
    }

    /**
     * onComplete follows a successful move, rename or delete; onUpload and onPlay receive the file
     * when those items are chosen.
     */
    public interface FileActionListener {
        public void onComplete();
        public void onUpload(String fileName, String filePath);
        public void onPlay(String filePath);
    }

}
