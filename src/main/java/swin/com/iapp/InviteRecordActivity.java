/*
 * Lists either invited users or member users in a paged, pull-to-refresh list; the type extra
 * passed to start chooses the title and the endpoint. Each request posts the encrypted common
 * params plus a plain page number. The shared page and isRefresh fields decide whether a reply
 * replaces or extends the adapter's items and which indicator to close. A pull-down resets to page
 * 1, a pull-up advances one page, and a failed load-more steps the page back so the same page is
 * asked for next time.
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
import com.lzy.okgo.request.PostRequest;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.HashMap;
import java.util.List;

import swin.com.iapp.adapter.InviteRecordAdapter;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.InviteRecordBean;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * 邀请用户，会员用户
 */
public class InviteRecordActivity extends BaseActivity implements OnRefreshLoadMoreListener {

    /**
     * Any type other than TYPE_INVITE, null included, gets the member title and the member-list
     * endpoint.
     */
    public static String TYPE_INVITE = "1";
    public static String TYPE_BUY = "2";

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private InviteRecordAdapter adapter;
    /**
     * Read in onCreate before initViews, because the title is chosen from it.
     */
    private String recordType;

    private LoadingDialog loadingDialog;
    /**
     * The last page requested; it starts at 1, so the first pull-up asks for page 2.
     */
    private int page = 1;//页码
    /**
     * Set by the refresh listener before each load and read in the callback, so it must not change
     * while a request is in flight.
     */
    private boolean isRefresh = true;//是否刷新

    public static void start(Context context, String type) {
        Intent intent = new Intent(context, InviteRecordActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_record);

        recordType = getIntent().getStringExtra("type");
        initViews();
        initRecycler();

        showLoading("加载中...");
        // The first load runs with isRefresh still true, so its items replace the empty adapter.
        loadRecords(1);
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerview);

        refreshLayout.setOnRefreshLoadMoreListener(this);//刷新监听

        titleBar.setTitle(TextUtils.equals(recordType, TYPE_INVITE) ? "邀请用户" : "会员用户");
    }

    private void initRecycler() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new InviteRecordAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 加载邀请记录
     */
    private void loadRecords(int page) {
        String url = TextUtils.equals(recordType, TYPE_INVITE) ? "https://server.example/invite/v1/getInviteList"
                : "https://server.example/invite/v1/getInviteBuyList";
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        HttpParams params = new HttpParams();
        String key = AesUtil.encrypt(AppConfig.ENCRYPT_KEY, JsonUtil.toJson(map));
        params.put("key", key);
        // The page number is sent as a plain form field next to the encrypted key, not inside it.
        params.put("page", page);

        PostRequest<BaseResultEntity<List<InviteRecordBean>>> request = OkGo.<BaseResultEntity<List<InviteRecordBean>>>post(url).tag(this);
        request.params(params);
        request.execute(new JsonCallback<BaseResultEntity<List<InviteRecordBean>>>(this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<List<InviteRecordBean>>> response) {
                dismissLoading();

                if (response == null || response.body() == null) {
                    return;
                }

                String code = response.body().getCode();
                String message = response.body().getMessage();
                if (isDestroyed()) {
                    return;
                } else if (TextUtils.equals("00000", code)) {
                    // Unlike the key, this data is not decrypted; the callback's generic type
                    // parses the list directly.
                    List<InviteRecordBean> infoList = response.body().getData();
                    if (infoList != null) {
                        if (isRefresh) {
                            adapter.replaceItems(infoList);//刷新
                            refreshLayout.finishRefresh();
                        } else {
                            adapter.appendItems(infoList);//加载更多
                            refreshLayout.finishLoadMore();
                        }
                    } else if (isRefresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                } else {
                    ToastUtil.showBottomToast(message);
                    if (isRefresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        // Stepping back lets the next pull-up retry the same page: if page 3
                        // fails, page returns to 2 and the next pull-up asks for 3 again.
                        InviteRecordActivity.this.page--;
                        refreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onError(Response<BaseResultEntity<List<InviteRecordBean>>> response) {
                dismissLoading();

                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    InviteRecordActivity.this.page--;
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * The dialog is created once and reused, with only its message changed; any exception from
     * show is logged rather than thrown.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(message);
        if (loadingDialog != null) {
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    //上拉加载更多
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Advances the page before the request, so a failure has to undo it in the callback.
        page = page + 1;
        isRefresh = false;
        loadRecords(page);
    }

    //下拉刷新
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Restarts at page 1 and marks the reply as a replacement, which discards the items loaded
        // so far.
        page = 1;
        isRefresh = true;
        loadRecords(page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }
}
