/*
 * Checks two ways web content reaches the app, each test starting from a signed-in main screen
 * built in setUp. The first gets the WebView's "android" JavaScript interface from Robolectric's
 * shadow and calls its methods by reflection, as page script would, then inspects the intents they
 * start. The second copies a pack's link from the share sheet and resolves it through the package
 * manager, proving the link opens the same pack again.
 */
package swin.com.iapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import swin.com.iapp.server.BackendServer;

/** Web pages: the "android" bridge that pages call, and the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private MainActivity main;
    private String token;

    @Before
    public void setUp() throws Exception {
        BackendServer server = AppHost.boot();
        // The token is stored before the main screen is built, so the app starts signed in; it is
        // kept for the backend check in the share-sheet test.
        token = TestAccount.signIn(server, "d15-web", "13900015603");
        main = AppHost.mainScreen();
    }

    @Test
    public void aPageSharesAndOpensVipAndInviteThroughTheBridge() throws Exception {
        AppHost.tap(Steps.tab(main, 3), "图文教程");
        WebViewActivity web = AppHost.next(main);
        // The bridge's type is not known here, so its methods are looked up by name and signature
        // through reflection.
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("android");
        // The started intent is a chooser whose EXTRA_INTENT is an ACTION_SEND holding shareUrl as
        // its text.
        bridge.getClass().getMethod("share", String.class).invoke(bridge, "{\"platform\":\"wx\",\"shareUrl\":\"http://share.example/s?x=1\","
                + "\"shareTitle\":\"t\",\"shareDescription\":\"d\",\"shareImage\":\"\",\"shareType\":\"1\"}");
        Intent chooser = shadowOf(web).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://share.example/s?x=1", send.getStringExtra(Intent.EXTRA_TEXT));

        bridge.getClass().getMethod("openVip").invoke(bridge);
        bridge.getClass().getMethod("openInvite").invoke(bridge);
        // Collects the class names of the activities web started, checked as a set rather than in
        // order.
        List<String> opened = AppHost.started(web);
        assertTrue(opened.toString(), opened.contains(OpenVipActivity.class.getName()) && opened.contains(InviteActivity.class.getName()));
    }

    @Test
    public void theShareSheetCopiesTheLinkThatOpensThePack() throws Exception {
        FloderDetailActivity pack = Steps.openPack(main, "网抑云", "网抑云时间");
        pack.findViewById(R.id.tv_share).performClick();
        // The share sheet is the latest popup window; its link entry puts the pack's share URL on
        // the clipboard.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_share_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The expected link comes from shareInfo in getVoiceList for this pack, so the copied text
        // must equal what the server issues.
        assertEquals(Steps.pack("d15-web", token, Steps.floderId(pack)).getAsJsonObject("shareInfo").get("shareUrl").getAsString(), link);

        // a browser opens the link: Android resolves it through the manifest's intent-filters
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // MATCH_DEFAULT_ONLY takes only filters with the DEFAULT category, as a browser's launch
        // would; exported is asserted because the caller is outside the app.
        ActivityInfo found = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo;
        assertTrue(found.exported);
        // Targets exactly the resolved component, so the activity that runs is the one the
        // manifest routed the link to.
        MainActivity opened = AppHost.start(view.setClassName(found.packageName, found.name));
        AppHost.settle();
        FloderDetailActivity shared = AppHost.next(opened);
        // Matching floderIds show the link leads back to the pack it was copied from.
        assertEquals(Steps.floderId(pack), Steps.floderId(shared));
    }
}
