/*
 * Shows a paged list of voice search results for a keyword passed in the launching intent.
 * onCreate reads the extras, binds the views, builds the adapter and requests page 1. The refresh
 * layout's pull-to-refresh and load-more gestures then reset or advance the shared page counter
 * and isRefresh flag before calling loadData again. loadData encrypts the keyword with the base
 * class's request parameters and posts them. It then decrypts the reply and either replaces or
 * appends adapter rows depending on isRefresh. Item actions from the adapter are forwarded to
 * playback, download and report helpers inherited from BaseVoiceActivity.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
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

import swin.com.iapp.adapter.VoiceDownloadAdapter;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.VoiceBean;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class SearchVoiceActivity extends BaseVoiceActivity implements OnRefreshLoadMoreListener {

    /**
     * Keyword read from the intent; it is sent as "keyWords" in every page request, including
     * refreshes.
     */
    private String searchContent;
    /**
     * Passed unchanged to handleVoiceType after each refresh that returns data.
     */
    private String screenVideoAd;

    private RefreshLayout refreshLayout;
    private RecyclerView voiceList;
    private VoiceDownloadAdapter voiceAdapter;

    /**
     * Number of the page last asked for; it starts at 1, is raised before a load-more request and
     * lowered again when that request does not succeed, so the next load-more repeats the same
     * page.
     */
    private int page = 1;
    /**
     * Set by onRefresh or onLoadMore just before loadData; the response callbacks read it to
     * choose between replacing and appending rows and between finishRefresh and finishLoadMore.
     */
    private boolean isRefresh = true;

    /**
     * The extra keys written here must match the ones onCreate reads back.
     */
    public static void start(Context context, String searchContent, String screenVideoAd) {
        Intent intent = new Intent(context, SearchVoiceActivity.class);
        intent.putExtra("searchContent", searchContent);
        intent.putExtra("screenVideoAd", screenVideoAd);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_voice);
        searchContent = getIntent().getStringExtra("searchContent");
        screenVideoAd = getIntent().getStringExtra("screenVideoAd");
        // initViews must run first, because initVoiceList uses the RecyclerView that initViews
        // looks up.
        initViews();
        initVoiceList();
        // The blocking loading dialog is shown only for this first search; both response callbacks
        // dismiss it.
        showLoading("搜索中...");
        // isRefresh starts as true, so this first result replaces the adapter contents and
        // finishes the refresh state.
        loadData(1);
    }

    //初始化列表和适配器
    private void initVoiceList() {
        // Vertical list with default add and remove animations; the adapter starts empty until the
        // first response arrives.
        voiceList.setLayoutManager(new LinearLayoutManager(context));
        voiceList.setItemAnimator(new DefaultItemAnimator());
        voiceAdapter = new VoiceDownloadAdapter(context);
        voiceList.setAdapter(voiceAdapter);

        //设置监听
        voiceAdapter.setListener(new VoiceDownloadAdapter.OnVoiceActionListener() {
            // Playback is handed straight to the inherited playVoice, together with the preTime
            // value.
            @Override
            public void onPlay(String voiceId, String voiceUrl, int preTime) {
                playVoice(voiceId, voiceUrl, preTime);
            }

            @Override
            public void onDownload(String voiceName, String voiceUrl, String voiceId, boolean needTask) {
                // A null or empty URL means the address must be fetched by id first; otherwise the
                // user picks a folder and the known URL is used directly.
                if (TextUtils.isEmpty(voiceUrl)) {
                    fetchDownloadUrl(voiceId);
                } else {
                    showFolderPicker(voiceName, voiceUrl, voiceId);
                }
            }

            @Override
            public void onDelete(String voiceId, String reportMsg) {

            }

            @Override
            public void onReport(String voiceId) {
                // Lists AppConfig.REPORT_REASONS and passes the zero-based index of the tapped
                // reason, not its text, to reportVoice.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("请选择举报原因");
                builder.setCancelable(true);
                builder.setItems(AppConfig.REPORT_REASONS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        reportVoice(voiceId, which);
                    }
                }).create();
                // The dialog is cancelable, so closing it without a choice sends no report.
                builder.create().show();
            }
        });
    }

    /**
     * Registers this activity for both gestures of the refresh layout, which routes them to
     * onRefresh and onLoadMore below.
     */
    private void initViews(){
        refreshLayout = findViewById(R.id.refreshLayout);
        voiceList = findViewById(R.id.rv_yuyin);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * The keyword is put in first and the base parameters are added with putAll, so a "keyWords"
     * entry among them would replace it. The map is serialised to JSON and AES-encrypted with
     * AppConfig.aesKey into the "key" field, while the page number goes alongside it unencrypted.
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
        OkGo.<BaseResultEntity<String>>post("https://api.example/voice/v1/searchVoice")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {

                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        // Dismissed before any check, so the dialog closes on every reply that
                        // reaches this method.
                        dismissLoading();
                        // With a null response or body no branch runs, and neither finish method
                        // is called.
                        if (response != null && response.body() != null) {
                            String code = response.body().getCode();
                            String message = response.body().getMessage();
                            // On this code the data field holds an encrypted JSON array, which is
                            // decrypted with the same key and parsed into VoiceBean rows.
                            if (TextUtils.equals("00000", code)) {
                                String data = response.body().getData();
                                if (!TextUtils.isEmpty(data)) {
                                    List<VoiceBean> voiceBeanList = JsonUtil.fromJsonList(AesUtil.decrypt(AppConfig.aesKey, data), VoiceBean.class);
                                    if (isRefresh) {
                                        voiceAdapter.replaceItems(voiceBeanList);
                                        refreshLayout.finishRefresh();
                                        // Runs only on a refresh that returned data, so
                                        // handleVoiceType fires once per fresh result set and not
                                        // for appended pages.
                                        handleVoiceType(screenVideoAd);
                                    } else {
                                        voiceAdapter.appendItems(voiceBeanList);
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
                                // Opens the binding screen on top; this activity stays open
                                // underneath.
                                BindMobileActivity.start(context);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    page--;
                                    refreshLayout.finishLoadMore();
                                }
                            } else {
                                // Any other code shows the server's message as a bottom toast.
                                ToastUtil.showBottomToastAlt(message);
                                if (isRefresh) {
                                    refreshLayout.finishRefresh();
                                } else {
                                    page--;
                                    refreshLayout.finishLoadMore();
                                }
                            }
                        }
                    }

                    // Network or parsing failures take the same rollback path as the non-success
                    // codes.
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
