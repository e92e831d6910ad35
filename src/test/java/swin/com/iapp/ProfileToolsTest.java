/*
 * Exercises tools on the 我的 tab: listing account folders found under a data directory, the pendant
 * screen with its membership gate, and PendantAdapter with a recycled row. It also covers picking
 * a floating icon and clearing a voice cache. setUp gives each test a fresh server and storage
 * read and write permission. Tests that read another app's data folder also register a documents
 * provider and take a persistable tree grant through grantTree. Work the app finishes on its own
 * time is waited for with bounded loops that sleep and settle, as in awaitDialog.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.DocumentsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListAdapter;


import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import swin.com.iapp.adapter.PendantAdapter;
import swin.com.iapp.bean.PendantBean;
import swin.com.iapp.server.BackendServer;
import swin.com.iapp.util.FileUtils;
import swin.com.iapp.util.FileUtilsTest;
import swin.com.iapp.util.PrefsUtil;

/** The 我的 tab's tools: the QQ number, pendants, the floating icon and WeChat's voice cache. */
@RunWith(RobolectricTestRunner.class)
public class ProfileToolsTest {

    /**
     * The Robolectric application whose shadow gets the permissions and whose content resolver
     * takes the tree grants.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.boot();
        // Granted before each test so the app's storage permission checks pass without a runtime
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Grants the tree of another app's data folder, as the user does in the system picker. */
    private void grantTree(String dir) {
        // The provider is registered under the externalstorage documents authority before the
        // grant, so tree URIs built for that authority resolve to FileUtilsTest's provider.
        Robolectric.setupContentProvider(FileUtilsTest.ExternalStorageDocuments.class, "com.android.externalstorage.documents");
        // The tree id is "primary:" followed by the folder relative to the storage root, for
        // example primary: plus FileUtils.WECHAT_DATA_DIR, and both read and write flags are
        // taken.
        app.getContentResolver().takePersistableUriPermission(DocumentsContract.buildTreeDocumentUri(
                "com.android.externalstorage.documents", "primary:" + dir),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
    }

    /** Lets the app run until a dialog of its worker thread's answer shows. */
    private static AlertDialog awaitDialog() throws Exception {
        // Settling alone does not wait for the app's answer, so each round also sleeps 100 ms;
        // after at most 100 rounds, about ten seconds, it returns whatever dialog is latest.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(100);
            AppHost.settle();
        }
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void theQqNumbersInQqsFoldersAreListedAndBindingOneBindsNothing() throws Exception {
        TestAccount.signIn(server, "dev-qq", "13900000081");
        grantTree(FileUtils.QQ_DATA_DIR);
        // Account folders sit under the storage root, then the data dir, then Tencent/MobileQQ/;
        // two number names and one other name are created so the listing can be checked for what
        // it skips.
        String accounts = FileUtils.getStoragePath() + "/" + FileUtils.QQ_DATA_DIR + "/Tencent/MobileQQ/";
        for (String name : new String[] {"12345678", "87654321", "diskcache"}) {
            new File(accounts + name).mkdirs();
        }
        MainActivity main = AccountTest.open("我的");
        main.findViewById(R.id.ll_qq).performClick();
        AlertDialog picker = awaitDialog();
        ListAdapter items = picker.getListView().getAdapter();
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            numbers.add(items.getItem(i).toString());
        }
        // The order of the list is not part of the check, so the numbers are sorted first; the
        // missing diskcache shows the non-number folder is left out.
        java.util.Collections.sort(numbers);
        assertEquals(java.util.Arrays.asList("12345678", "87654321"), numbers);
        shadowOf(picker.getListView()).performItemClick(0);
        AppHost.settle();
        // The empty default shows the pref was never written, so picking a number saves nothing.
        assertEquals("", PrefsUtil.getString(main, "bind_qq", ""));
    }

    @Test
    public void aNonVipIsRefusedAPendantAndAVipsChoiceIsSaved() throws Exception {
        TestAccount.signIn(server, "dev-pendant", "13900000082");
        MainActivity main = AccountTest.open("我的");
        main.findViewById(R.id.ll_pendant).performClick();
        SelectPendantActivity pendants = AppHost.next(main);
        AppHost.settle();
        RecyclerView list = pendants.findViewById(R.id.recyclerview);
        // Row 1 is clicked; for an account without VIP the click shows the membership dialog and
        // leaves the pendant pref empty.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(AppHost.dialogTexts().contains("该功能为会员特权，开通vip可以使用！"));
        assertEquals("", PrefsUtil.getString(main, "pendant", ""));

        TestAccount.signInAsVip(server, "dev-pendant", "13900000082"); // VIP the app's way
        pendants.finish();
        AccountTest.tab(main, "首页");
        AccountTest.tab(main, "我的"); // the tab learns the VIP from the server
        main.findViewById(R.id.ll_pendant).performClick();
        pendants = AppHost.next(main);
        AppHost.settle();
        list = pendants.findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The choice is saved only after AccountTest.confirm, and row 1 is stored as the seeded
        // cover5.png URL on the running server.
        AccountTest.confirm();
        assertEquals(server.base + "/files/seed/cover5.png", PrefsUtil.getString(main, "pendant", ""));
    }

    @Test
    public void aRowTurnedFromAWebPendantToALocalOneKeepsTheLocalOne() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PendantAdapter adapter = new PendantAdapter(activity);
        // Row 0 holds a web image URL with resource 0, and row 1 holds a local drawable; binding
        // one holder to both mimics a row being reused while scrolling.
        adapter.replaceItems(Arrays.asList(new PendantBean(0, server.base + "/files/seed/cover5.png", "挂件1"),
                new PendantBean(R.drawable.a_1, "a", "信息提醒")));
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        RecyclerView.ViewHolder row = adapter.createViewHolder(grid, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0); // its image is on its way
        adapter.bindViewHolder(row, 1); // the row is scrolled onto a local pendant meanwhile
        ImageView image = row.itemView.findViewById(R.id.iv_pendant);
        // Taken right after the second bind, before the web image for row 0 can arrive.
        Drawable local = image.getDrawable();
        // Twenty rounds of 50 ms, about one second, let the web load finish; if it wrote into the
        // reused row, the drawable would be a different object.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            AppHost.settle();
        }
        // Identity is checked rather than equality, so any replacement drawable fails.
        assertSame(local, image.getDrawable());
    }

    @Test
    public void aPickedFloatingIconIsSaved() throws Exception {
        MainActivity main = AccountTest.open("我的");
        main.findViewById(R.id.ll_floating).performClick();
        // pickImage returns the file it returned as the picked image, and floating_icon must hold
        // that exact path.
        File picked = AccountTest.pickImage(main);
        AccountTest.confirm();
        assertEquals(picked.getPath(), PrefsUtil.getString(main, "floating_icon", ""));
        assertEquals("更换成功，重启悬浮窗生效！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearingWeChatsVoiceCacheEmptiesTheVoiceFolders() throws Exception {
        TestAccount.signIn(server, "dev-wechat", "13900000083");
        grantTree(FileUtils.WECHAT_DATA_DIR);
        // A 32-character folder name sits between the message dir and voice2; two empty .amr files
        // make the folder non-empty before clearing.
        File voice2 = new File(FileUtils.getWeChatMsgDir(true) + "/0123456789abcdef0123456789abcdef/voice2");
        voice2.mkdirs();
        assertTrue(new File(voice2, "msg_1.amr").createNewFile());
        assertTrue(new File(voice2, "msg_2.amr").createNewFile());
        MainActivity main = AccountTest.open("我的");
        main.findViewById(R.id.tv_clear_wechat).performClick();
        AppHost.settle();
        AccountTest.confirm();
        // Clearing is not done after a settle alone, so the loop sleeps between settles until the
        // toast reads 清理缓存完成！ or 100 rounds pass.
        for (int i = 0; i < 100 && !"清理缓存完成！".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            AppHost.settle();
        }
        // voice2 itself must still exist, since list() on a missing folder gives null; only its
        // entries are removed.
        assertEquals(0, voice2.list().length);
    }
}
