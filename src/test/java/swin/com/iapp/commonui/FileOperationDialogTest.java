/*
 * Drives FileOperationDialog's file menu against real files under FileUtils' group directory.
 * setUp makes two groups: A, holding a three-byte s.mp3, and an empty B. choose opens the menu for
 * that clip with a single item, clicks it and runs pending main-thread work. Each test then finds
 * the follow-up dialog through ShadowDialog and checks where the file ended up on disk.
 */
package swin.com.iapp.commonui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import swin.com.iapp.R;
import swin.com.iapp.util.FileUtils;

/** The file menu's move and rename, on the group folders that FileUtils keeps. */
@RunWith(RobolectricTestRunner.class)
public class FileOperationDialogTest {
    private AppCompatActivity activity;
    private File clip;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // B must exist as a folder before the move dialog lists the groups, or there is no
        // destination to pick.
        new File(FileUtils.getGroupDir(), "B").mkdirs();
        clip = new File(FileUtils.getGroupDir() + "/A", "s.mp3");
        clip.getParentFile().mkdirs();
        Files.write(clip.toPath(), new byte[]{1, 2, 3});
    }

    /**
     * The menu gets a one-element item array, so the chosen action is always at list position 0;
     * the adapter's own view for row 0 is passed as the clicked view.
     */
    private void choose(String item) {
        FileOperationDialog.getInstance().showFileMenu(activity, "A", "s.mp3", clip.getPath(), new String[]{item}, null);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Idling lets the click's follow-up, such as the next dialog, run before the test looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void moveOffersTheOtherGroupsAndMovesTheFileThere() {
        choose("移动");
        RecyclerView folders = ShadowDialog.getLatestDialog().findViewById(R.id.rv_recycleview);
        RecyclerView.Adapter adapter = folders.getAdapter();
        List<String> names = new ArrayList<>();
        RecyclerView.ViewHolder target = null;
        // Binds every row by hand so each name can be read without laying out the list; the row
        // named B is kept to be clicked.
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(folders, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.tv_floder_name)).getText().toString());
            if (names.get(i).equals("B")) target = row;
        }
        // The clip's own group A must not be offered as a destination.
        assertFalse(names.contains("A"));
        // If no row named B was bound, target is still null and this click throws, failing the
        // test.
        target.itemView.performClick();
        assertFalse(clip.exists());
        assertTrue(new File(FileUtils.getGroupDir() + "/B/s.mp3").isFile());
    }

    @Test
    public void renameKeepsTheExtension() {
        // The rename dialog's input is then given a bare name with no extension.
        choose("重命名");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("t");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(clip.exists());
        // The new name t gets the original .mp3 ending, and the file stays in group A.
        assertTrue(new File(FileUtils.getGroupDir() + "/A/t.mp3").isFile());
    }
}
