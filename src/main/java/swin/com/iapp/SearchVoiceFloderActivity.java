/*
 * Shows a paged list of voice folders matching a keyword passed in the launching intent, and opens
 * a folder's detail screen when one is tapped. onCreate reads the extras, binds the views and
 * adapter, shows a loading dialog and requests page 1. Pull-to-refresh resets the shared page
 * counter to 1, and load-more advances it; both set isRefresh before loadData runs. loadData sends
 * the encrypted keyword and base parameters, then decrypts the reply into VoiceFloderBean rows.
 * The rows replace or extend the adapter depending on isRefresh.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.adapter.VoiceFolderAdapter;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class SearchVoiceFloderActivity extends BaseVoiceActivity implements OnRefreshLoadMoreListener {

    /**
     * Keyword from the intent, sent as "keyWords" with every page request.
     */
    private String searchContent;
    /**
     * Handed to handleVoiceType after each refresh that returns folders.
     */
    private String screenVideoAd;

    private RefreshLayout refreshLayout;
    private RecyclerView voiceFloderList;
    private VoiceFolderAdapter voiceFloderAdapter;

    /**
     * Last requested page; it is raised before load-more and lowered back when that request does
     * not succeed.
     */
    private int page = 1;
    /**
     * Tells the response callbacks whether to replace or append rows and which finish method ends
     * the gesture.
     */
    private boolean isRefresh = true;

    /**
     * Extra keys here must match those read in onCreate.
     */
    public static void start(Context context, String searchContent, String screenVideoAd) {
        Intent intent = new Intent(context, SearchVoiceFloderActivity.class);
        intent.putExtra("searchContent", searchContent);
        intent.putExtra("screenVideoAd", screenVideoAd);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_voicefloder);
        searchContent = getIntent().getStringExtra("searchContent");
        screenVideoAd = getIntent().getStringExtra("screenVideoAd");
        // initViews must precede initFloderList, which uses the RecyclerView it finds.
        initViews();
        initFloderList();
        showLoading("搜索中...");
        // isRefresh is initially true, so page 1 replaces the empty adapter.
        loadData(1);
    }

    //初始化列表和适配器
    private void initFloderList() {
        // Vertical list backed by an adapter that starts empty; the only item action is a folder
        // click.
        voiceFloderList.setLayoutManager(new LinearLayoutManager(context));
        voiceFloderList.setItemAnimator(new DefaultItemAnimator());
        voiceFloderAdapter = new VoiceFolderAdapter(context);
        voiceFloderList.setAdapter(voiceFloderAdapter);

        voiceFloderAdapter.setListener(new VoiceFolderAdapter.VoiceFolderClickListener() {
            @Override
            public void onVoiceFolderClick(VoiceFloderBean voiceFloderBean) {
                // Opens the folder detail screen for the tapped bean, always passing false as the
                // third argument.
                FloderDetailActivity.start(SearchVoiceFloderActivity.this, voiceFloderBean, false);
            }
        });
    }

    /**
     * The refresh layout reports both gestures to this activity's onRefresh and onLoadMore.
     */
    private void initViews(){
        refreshLayout = findViewById(R.id.refreshLayout);
        voiceFloderList = findViewById(R.id.rv_yuyinbao);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * Base parameters are merged after the keyword, so a "keyWords" key among them would replace
     * it. The JSON map is AES-encrypted with AppConfig.aesKey into "key", and the page number is
     * sent alongside it in plain form.
     */
    private void loadData(int pageNo) {
        Map<String, Object> requestParams = new HashMap<>();
        requestParams.put("keyWords", searchContent);
        requestParams.putAll(getRequestParams());
        HttpParams httpParams = new HttpParams();
        String enData = AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(requestParams));
        httpParams.put("key", enData);
        httpParams.put("page", pageNo);
        //请求数据
        OkGo.<BaseResultEntity<String>>post("https://api.example/voice/v1/searchVoiceFloder")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {

                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        // Closes the loading dialog before any check, for every reply that reaches
                        // this method.
                        dismissLoading();
                        // A null response or body skips every branch, including both finish
                        // methods.
                        if (response != null && response.body() != null) {
                            String code = response.body().getCode();
                            String message = response.body().getMessage();
                            // The data field is an encrypted JSON array of folders, decrypted with
                            // the same key before parsing.
                            if (TextUtils.equals("00000", code)) {
                                String data = response.body().getData();
                                if (!TextUtils.isEmpty(data)) {
                                    List<VoiceFloderBean> floders = JsonUtil.fromJsonList(AesUtil.decrypt(AppConfig.aesKey, data), VoiceFloderBean.class);
                                    if (isRefresh) {
                                        voiceFloderAdapter.replaceItems(floders);
                                        refreshLayout.finishRefresh();
                                        // Called only on a refresh that returned data, never for
                                        // appended pages.
                                        handleVoiceType(screenVideoAd);
                                    } else {
                                        voiceFloderAdapter.appendItems(floders);
                                        refreshLayout.finishLoadMore();
                                    }
                                } else if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    refreshLayout.finishLoadMore();
                                }
                            } else if (TextUtils.equals("11111", code)) {
                                showUpdateDialog(message);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    page--;
                                    refreshLayout.finishLoadMore();
                                }
                            } else if (TextUtils.equals("66666", code)) {
                                showWrongTipDialog(message);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    page--;
                                    refreshLayout.finishLoadMore();
                                }
                            } else if (TextUtils.equals("11113", code)) {
                                // Opens the binding screen without closing this one.
                                BindMobileActivity.start(context);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    page--;
                                    refreshLayout.finishLoadMore();
                                }
                            } else {
                                // Other codes show the server message as a toast.
                                ToastUtil.showBottomToast(message);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    page--;
                                    refreshLayout.finishLoadMore();
                                }
                            }
                        }
                    }

                    // Failures reaching onError follow the same rollback as the non-success codes.
                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            page--;
                            refreshLayout.finishLoadMore();
                        }
                    }

                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page += 1;
        isRefresh = false;
        loadData(page);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        isRefresh = true;
        loadData(page);
    }
}
