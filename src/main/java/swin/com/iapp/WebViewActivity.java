/*
 * Shows a web page in an in-app WebView. start() puts the URL in the intent, onCreate reads it
 * back, and initSettings configures the WebView, attaches the page and title clients, loads the
 * URL and then exposes a JsBridge to page scripts under the name android. Page scripts can ask the
 * app to share a link, to open a link through ACTION_VIEW while the current page is still on the
 * start URL's scheme and host, or to open the invite and VIP screens. The title bar follows the
 * page title, Back walks the page history before leaving, and onDestroy releases the WebView.
 */
package swin.com.iapp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.util.ShareUtil;
import swin.com.iapp.util.ToastUtil;

public class WebViewActivity extends BaseActivity {

    /**
     * Intent extra key shared by start() and onCreate(). Both must use the same key, or url
     * arrives null.
     */
    private static String URL_EXTRA = "weburl";
    private TitleBar titleBar;
    private WebView webView;
    /**
     * The start URL from the intent. openNative compares the current page against its scheme and
     * authority, so it stays the reference point after the page has navigated elsewhere.
     */
    private String url;

    public static void start(Context context, String url) {
        Intent i = new Intent(context, WebViewActivity.class);
        i.putExtra(URL_EXTRA, url);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // This is null if the activity was started without the extra. The value goes unchanged to
        // loadUrl and to Uri.parse in openNative.
        url = getIntent().getStringExtra(URL_EXTRA);
        // initViews must run first because initSettings dereferences webView.
        initViews();
        initSettings();
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        webView = findViewById(R.id.webview);
    }

    @SuppressLint("JavascriptInterface")
    private void initSettings() {
        //initWeb
        WebSettings webSettings = webView.getSettings();
        webSettings.setSaveFormData(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setDomStorageEnabled(true);
        // Every load goes to the network instead of reading the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        // Pinch zoom stays enabled through the built-in controls, while their on-screen buttons
        // are hidden.
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        //设置一个识别头
        webSettings.setUserAgentString("qianbian_android");

        //启用Chrome调试webview
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This static setting applies to every WebView in the process, not only this one.
            WebView.setWebContentsDebuggingEnabled(true);
        }
        //https页面不加载http的内容
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Both clients are set before loadUrl so that the first page's callbacks, such as the SSL
        // error and the title, reach them.
        webView.setWebViewClient(new PageViewClient());
        webView.setWebChromeClient(new TitleChromeClient());
        webView.loadUrl(url);
        //最后进行native交互
        webView.addJavascriptInterface(new JsBridge(), "android");
    }

    private class JsBridge {

        //分享
        @JavascriptInterface
        public void share(String json) {
            try {
                // getString throws JSONException when a key is missing, so the page must send all
                // six fields. Any parse failure ends in the failure toast. Only shareUrl is passed
                // on to ShareUtil.
                JSONObject jsonObject = new JSONObject(json);
                String platform = jsonObject.getString("platform");
                String shareUrl = jsonObject.getString("shareUrl");
                String shareTitle = jsonObject.getString("shareTitle");
                String shareDescription = jsonObject.getString("shareDescription");
                String shareImage = jsonObject.getString("shareImage");
                String shareType = jsonObject.getString("shareType");
                ShareUtil.share(WebViewActivity.this, shareUrl);
            } catch (JSONException e) {
                e.printStackTrace();
                ToastUtil.showBottomToast("分享失败！");
            }
        }

        //用 ACTION_VIEW 打开传入的链接，只在当前页面与打开的 url 同一站点（协议、主机）时
        @JavascriptInterface
        public void openNative(final String js) {
            if (!TextUtils.isEmpty(js)) {
                // Hops to the UI thread, because WebView.getUrl must be called there while bridge
                // calls arrive on a background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing WebView or URL becomes an empty Uri, whose scheme and
                        // authority are null. That fails the check below unless the start URL's
                        // are null too.
                        Uri page = Uri.parse(webView == null || webView.getUrl() == null ? "" : webView.getUrl());
                        // A page with the same scheme and authority as the start URL passes even
                        // if its path differs. A switch from https to http, or a different host,
                        // fails the check and the call returns silently. Authority includes any
                        // port, so a different port also fails.
                        if (!TextUtils.equals(Uri.parse(url).getScheme(), page.getScheme())
                                || !TextUtils.equals(Uri.parse(url).getAuthority(), page.getAuthority())) {
                            return;
                        }
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            // The script-supplied string is parsed as given. If no activity can
                            // handle it, startActivity throws, and the catch only prints the stack
                            // trace.
                            Uri content_url = Uri.parse(js);
                            intent.setData(content_url);
                            context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        //跳转到邀请页面
        @JavascriptInterface
        public void openInvite() {
            InviteActivity.start(context);
        }

        //跳转到vip页面
        @JavascriptInterface
        public void openVip() {
            OpenVipActivity.start(context);
        }
    }

    /**
     * Only title delivery is overridden. An empty or null title leaves the title bar's current
     * text in place.
     */
    class TitleChromeClient extends WebChromeClient {
        //获取网站标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                titleBar.setTitle(title);
            }
        }
    }

    /**
     * Apart from the SSL handling, every override here only calls super, so loading, errors and
     * link handling keep the default WebViewClient behavior.
     */
    private class PageViewClient extends WebViewClient {
        //加载资源
        @Override
        public void onLoadResource(WebView webView, String url) {
            super.onLoadResource(webView, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        //证书校验失败时中止加载
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // super returns false, which keeps link navigation inside this WebView.
            // onBackPressed's history walk relies on that.
            return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history. Only at the first page does it close the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView == null) {
            return;
        }
        // destroy() releases the WebView's resources. Clearing the field afterwards makes the null
        // check above stop any repeat.
        webView.destroy();
        webView = null;
    }
}
