/*
 * Lists the reward records for one folder, paged and sortable two ways, with the sort toggled from
 * the title bar's right text. onCreate reads the folder id, wires the views and calls changeSort,
 * which sets sortType, resets to page 1 and loads. Pull-to-refresh and load-more reuse the current
 * sortType together with the shared page and isRefresh fields. The response callback replaces or
 * appends rows according to isRefresh, and a failed load-more steps page back. A private
 * LoadingDialog is created on first use, covers the initial and sort-change loads, and is
 * dismissed on each response and on destroy.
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
import android.view.View;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.adapter.RewardAdapter;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.FloderRewardBean;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class FloderRewardRecordActivity extends BaseActivity implements View.OnClickListener, OnRefreshLoadMoreListener {

    private TitleBar titleBar;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private RewardAdapter adapter;

    private String floderId;
    /**
     * Sort value sent to the server; changeSort keeps it at "1" or "2".
     */
    private String sortType = "1";
    /**
     * Created lazily by showLoading and reused for every later load.
     */
    private LoadingDialog loadingDialog;

    /**
     * Page last requested; a failed load-more steps it back so the next pull retries the same
     * page.
     */
    private int page = 1;
    /**
     * Set before each loadData call; the callback reads it to choose replace versus append.
     */
    private boolean isRefresh = true;

    public static void start(Context context, String floderId) {
        Intent intent = new Intent(context, FloderRewardRecordActivity.class);
        intent.putExtra("floderId", floderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewardrecord);
        floderId = getIntent().getStringExtra("floderId");
        initViews();
        initRecycler();
        titleBar.setTitle("打赏排行");
        // Passing "2" makes changeSort choose sortType "1" with the 最热 label, so the first load
        // uses sort 1.
        changeSort("2");

    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerview);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        titleBar.setRightTxtListener(this);
    }

    // 切换排序方式并重新加载第一页
    private void changeSort(String curSortType) {
        if (TextUtils.equals("2", curSortType)) {
            titleBar.setRightText("最热");
            sortType = "1";
        } else {
            titleBar.setRightText("最新");
            sortType = "2";
        }
        showLoading("加载中...");
        page = 1;
        isRefresh = true;
        loadData(sortType, page);
    }

    /**
     * The folder id and sort go inside the encrypted key field and the page goes outside it, in
     * the same format as the other list requests.
     */
    private void loadData(String curType, int curPage) {
        Map <String, Object> paramsMap = new HashMap <>();
        paramsMap.putAll(getRequestParams());
        paramsMap.put("floderId", floderId);
        paramsMap.put("sortType", curType);

        HttpParams params = new HttpParams();
        params.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(paramsMap)));
        params.put("page", curPage);

        String url = "https://app.voice.example/user/v1/floderReward";
        PostRequest <BaseResultEntity <String>> request = OkGo.<BaseResultEntity <String>>post(url).tag(this);

        request.params(params).execute(new JsonCallback <BaseResultEntity <String>>(this) {

            @Override
            public void onSuccess(Response <BaseResultEntity <String>> response) {
                hideLoading();
                if (response == null || response.body() == null)
                    return;
                String code = response.body().getCode();
                String msg = response.body().getMessage();
                // Once the activity is destroyed the views are left alone; the dialog was already
                // hidden above.
                if (isDestroyed())
                    return;
                if (TextUtils.equals("00000", code)) {
                    String result = response.body().getData();
                    if (!TextUtils.isEmpty(result)) {
                        result = AesUtil.decrypt(AppConfig.aesKey, result);
                        List <FloderRewardBean> retList = JsonUtil.fromJsonList(result, FloderRewardBean.class);
                        // A null parse result skips the list update.
                        if (retList != null) {
                            if (isRefresh) {
                                adapter.replaceItems(retList);
                                refreshLayout.finishRefresh();
                            } else {
                                adapter.appendItems(retList);
                                refreshLayout.finishLoadMore();
                            }
                        }
                    } else if (isRefresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                } else {
                    ToastUtil.showBottomToast(msg);
                    if (isRefresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        // Here page is the activity field, because the parameter is named curPage.
                        // Stepping back lets the next load-more retry the same page.
                        page--;
                        refreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onError(Response <BaseResultEntity <String>> response) {
                hideLoading();
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    page--;
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));//LinearLayoutManager  设置布局管理器
        recyclerView.setItemAnimator(new DefaultItemAnimator());//设置动画

        adapter = new RewardAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    private void showLoading(String message) {
        // Built once and reused; setCancelable(true) lets the user dismiss it with the back
        // button.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(message);
        // Any exception from show() is logged and swallowed, so the request still goes out without
        // the dialog.
        try {
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Advance before loading, e.g. from page 1 this requests page 2 with the current sortType.
        page++;
        isRefresh = false;
        loadData(sortType,page);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Refresh keeps the current sort and reloads from the first page.
        page = 1;
        isRefresh = true;
        loadData(sortType,page);
    }

    @Override
    public void onClick(View v) {
        // Only the right title text is handled; it passes the current sort to changeSort, which
        // switches to the other one.
        switch (v.getId()) {
            case R.id.title_bar_right_txt:
                changeSort(sortType);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing when the screen closes.
        hideLoading();
    }

}
