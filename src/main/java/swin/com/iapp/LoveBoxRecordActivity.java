/*
 * Lists the user's box history, either the messages they put in or the ones they drew, chosen by
 * the "type" extra passed to start. onCreate reads the type before building the views because the
 * title and the endpoint both depend on it, then requests page 1. Pull-to-refresh and load-more
 * set the shared page and isRefreshing fields and call loadRecords, whose callback replaces or
 * appends adapter items and finishes the matching animation. Tapping an item shows its content,
 * contact handle and gender in a read-only popup.
 */
package swin.com.iapp;

import android.app.Activity;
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

import swin.com.iapp.adapter.LoveBoxAdapter;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.LoveBoxResultBean;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.popup.LoveBoxPutPopup;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class LoveBoxRecordActivity extends BaseActivity implements OnRefreshLoadMoreListener {

    /**
     * PUT_TYPE selects the put history; any other value, GET_TYPE included, falls through to the
     * get-history endpoint and title.
     */
    public static String PUT_TYPE = "1";
    public static String GET_TYPE = "2";
    private String type;

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LoveBoxAdapter adapter;

    private LoveBoxPutPopup detailDialog;

    /**
     * Last page requested: load-more raises it first, and a failed load-more steps it back.
     */
    private int page = 1;
    /**
     * Starts true so the page-1 load from onCreate replaces the adapter's items.
     */
    private boolean isRefreshing = true;

    protected LoadingDialog loadingDialog;

    public static void start(Activity context, String type) {
        Intent intent = new Intent(context, LoveBoxRecordActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lovebox_record);

        // Null when the extra is absent; a null type is not equal to PUT_TYPE, so it selects the
        // get history.
        type = getIntent().getStringExtra("type");

        initViews();

        initRecyclerView();

        showLoading("");
        loadRecords(1);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new LoveBoxAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new LoveBoxAdapter.LoveBoxClickListener() {
            @Override
            public void onContentClick(String content, String wechatno, String gender) {
                // A tap is ignored while the detail popup from an earlier tap is still showing.
                if (detailDialog == null || !detailDialog.isShowing() || isDestroyed()) {
                    // Passing false with empty price and balance slots shows the popup as a record
                    // display; gender "1" picks the first label text.
                    detailDialog = new LoveBoxPutPopup(LoveBoxRecordActivity.this,
                            TextUtils.equals(gender, "1") ? "男生" : "女生",
                            false,
                            "",
                            content,
                            wechatno,
                            "");
                    detailDialog.show();
                }
            }
        });
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.rv_lovebox_record);

        refreshLayout.setOnRefreshLoadMoreListener(this);

        // Needs type already set, which is why onCreate reads the extra before calling initViews.
        titleBar.setTitle(TextUtils.equals(type, PUT_TYPE) ? "我放入的盲盒" : "我开启的盲盒");
    }

    /**
     * Picks the endpoint from type on each call; the page number is sent as a plain form field
     * next to the encrypted key.
     */
    private void loadRecords(int page) {
        String url = "";
        if (TextUtils.equals(type, PUT_TYPE)) {
            url = "https://api.service.example/box/v1/putRecord";
        } else {
            url = "https://api.service.example/box/v1/getRecord";
        }

        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        // The request parameters are sent as encrypted JSON under "key"
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(params)));
        httpParams.put("page", page);

        OkGo.<BaseResultEntity<String>>post(url)
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (response == null || response.body() == null) return;
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // The destroyed check comes after dismissLoading, so the dialog still
                        // closes but the adapter and refresh layout are left alone.
                        if (isDestroyed()) return;
                        if (TextUtils.equals("00000", code)) {
                            String data = response.body().getData();
                            // Empty data on "00000" only ends the animation; on load-more, page
                            // keeps its raised value.
                            if (!TextUtils.isEmpty(data)) {
                                data = AesUtil.decrypt(AppConfig.AES_KEY, data);
                                // The decrypted data must be a JSON array of LoveBoxResultBean.
                                List<LoveBoxResultBean> resultBeans = JsonUtil.fromJsonList(data, LoveBoxResultBean.class);
                                if (resultBeans == null) return;
                                if (isRefreshing) {
                                    adapter.replaceItems(resultBeans);
                                    refreshLayout.finishRefresh();
                                } else {
                                    adapter.appendItems(resultBeans);
                                    refreshLayout.finishLoadMore();
                                }
                            } else if (isRefreshing) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        } else {
                            ToastUtil.showBottomToast(message);
                            if (isRefreshing) {
                                refreshLayout.finishRefresh();
                            } else {
                                // Rolling back means a failed request for page 4 returns page to
                                // 3, so the next pull up asks for page 4 again.
                                LoveBoxRecordActivity.this.page--;
                                refreshLayout.finishLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        // Network failures end the animation like server errors do, including the
                        // page rollback.
                        dismissLoading();
                        if (isRefreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            LoveBoxRecordActivity.this.page--;
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    protected void showLoading(String msg) {
        // Lazily created and cancelable, and any exception from show is printed and ignored so
        // loading continues.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(msg);
        if (loadingDialog != null) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    // Load the next page
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page++;
        // Cleared before the request so its callback appends.
        isRefreshing = false;
        loadRecords(page);
    }

    // Reload from the first page
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        page = 1;
        // Set before the request so its callback replaces the list and paging restarts from page
        // 1.
        isRefreshing = true;
        loadRecords(page);
    }
}
