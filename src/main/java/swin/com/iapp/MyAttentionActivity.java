/*
 * Shows a paged list of users fetched from the follow-list endpoint for the userId passed in the
 * launching Intent, and lets each row send a follow-state change. Every request is built the same
 * way: the base request params plus extra fields go into a map, which is turned into JSON,
 * AES-encrypted with AppConfig.AES_KEY into a single "key" parameter, and posted. A successful
 * reply's data string is decrypted and parsed back into beans. onRefresh and onLoadMore set
 * pageIndex and isRefresh before calling loadFollowList, and its callback reads isRefresh to
 * choose between replacing and appending rows and between ending the refresh or the load-more
 * animation.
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
import java.util.Map;

import swin.com.iapp.adapter.UserFollowAdapter;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.UserInfoBean;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class MyAttentionActivity extends BaseActivity implements OnRefreshLoadMoreListener {
    private RecyclerView recyclerView;
    private UserFollowAdapter adapter;
    private RefreshLayout refreshLayout;
    private TitleBar titleBar;
    /**
     * Page number sent on the next list request. It starts at 1, is reset to 1 on pull-to-refresh,
     * is raised before each load-more and is lowered again when that load-more fails, so the same
     * page is asked for on the next try.
     */
    private int pageIndex = 1; //页号
    /**
     * True while the latest request is a refresh (the first load included) and false for
     * load-more; the callbacks read it when the reply arrives, so it holds whichever mode was set
     * last.
     */
    private boolean isRefresh = true;
    /**
     * Null or empty when launched without a target user; the title then uses the own-list wording,
     * and the value is still put into the request map as is.
     */
    private String userId;
    private LoadingDialog loadingDialog;

    /**
     * Pass null or an empty string as userId to open the own list.
     */
    public static void start(Context context, String userId) {
        Intent it = new Intent(context, MyAttentionActivity.class);
        it.putExtra("userId", userId);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        userId = getIntent().getStringExtra("userId");
        initViews();
        initRecyclerView();
        // Only the first load shows the blocking dialog; later pulls rely on the refresh layout's
        // own indicator.
        showLoading("加载中...");
        // Requests page 1 directly with isRefresh still at its initial true, so the result
        // replaces the list and closes the refresh state.
        loadFollowList(1);
        titleBar.setTitle(TextUtils.isEmpty(userId) ? "我的关注" : "他的关注");
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar); //标题
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerview);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * Fetches one page; the caller must set isRefresh beforehand, since the callback uses it to
     * decide whether rows replace or extend the adapter.
     */
    private void loadFollowList(int page) {
        Map myAttentionMap = new HashMap();
        myAttentionMap.putAll(getRequestParams());
        myAttentionMap.put("userId", userId);
        HttpParams params = new HttpParams();
        // Only the page number travels outside the encrypted "key" value; every other request
        // field is inside it.
        params.put("key", AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(myAttentionMap)));
        params.put("page", page);
        // Tagging with the activity groups this request under that tag in OkGo, so it can be
        // addressed by tag later.
        PostRequest<BaseResultEntity<String>> request = OkGo.<BaseResultEntity<String>>post("https://api.example/follow/v1/myFollowList").tag(MyAttentionActivity.this);
        request.params(params).execute(new JsonCallback<BaseResultEntity<String>>(MyAttentionActivity.this) {
            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                dismissLoading();
                if (response != null && response.body() != null) {
                    String code = response.body().getCode();
                    String msg = response.body().getMessage();
                    // Stops before touching any views once the activity is gone; the dialog has
                    // already been dismissed above.
                    if (isDestroyed()) {
                        return;
                    }
                    if (TextUtils.equals("00000", code)) {
                        String data = response.body().getData();
                        // A success with an empty data string still ends the running animation but
                        // leaves the adapter and pageIndex unchanged.
                        if (!TextUtils.isEmpty(data)) {
                            String descryptData = AesUtil.decrypt(AppConfig.AES_KEY, data);
                            List<UserInfoBean> userInfoList = JsonUtil.fromJsonList(descryptData, UserInfoBean.class);
                            if (userInfoList != null) {
                                if (isRefresh) {
                                    adapter.replaceItems(userInfoList);
                                    refreshLayout.finishRefresh();
                                    if (userInfoList.isEmpty()) {
                                        ToastUtil.showBottomToast("还没有关注的人哦！");
                                    }
                                } else {
                                    adapter.appendItems(userInfoList);
                                    refreshLayout.finishLoadMore();
                                }
                            }
                        } else if (isRefresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            refreshLayout.finishLoadMore();
                        }
                    } else {
                        // On a non-success code the server message is shown. A failed load-more
                        // steps pageIndex back, e.g. from 2 to 1, so the next pull asks for page 2
                        // again.
                        ToastUtil.showBottomToast(msg);
                        if (isRefresh) {
                            refreshLayout.finishRefresh();
                        } else {
                            pageIndex--;
                            refreshLayout.finishLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onError(Response<BaseResultEntity<String>> response) {
                dismissLoading();
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    pageIndex--;
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Sends the row's current follow state with the target's mobile number, or an empty string
     * when it is missing. position must still index the adapter both when sending and when the
     * reply arrives.
     */
    private void addFollow(String followUserMobile, final int position) {
        showLoading("处理中...");
        Map followParamMap = new HashMap();
        followParamMap.putAll(getRequestParams());
        followParamMap.put("mobile", TextUtils.isEmpty(followUserMobile) ? "" : followUserMobile);
        followParamMap.put("followState", adapter.getItems().get(position).getFollowState());
        HttpParams params = new HttpParams();
        params.put("key", AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(followParamMap)));
        PostRequest<BaseResultEntity> request = OkGo.<BaseResultEntity>post("https://api.example/follow/v1/addFollow").tag(MyAttentionActivity.this);
        request.params(params).execute(new JsonCallback<BaseResultEntity>(MyAttentionActivity.this) {
            @Override
            public void onSuccess(Response<BaseResultEntity> response) {
                dismissLoading();
                if (response != null && response.body() != null) {
                    String code = response.body().getCode();
                    String msg = response.body().getMessage();
                    // The row is updated only on the success code, but the server message is shown
                    // either way.
                    if (TextUtils.equals("00000", code) &&
                            adapter != null) {
                        adapter.updateFollowState(position);
                    }
                    ToastUtil.showBottomToast(msg);
                }
            }

            @Override
            public void onError(Response<BaseResultEntity> response) {
                dismissLoading();
            }
        });
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new UserFollowAdapter(context);
        recyclerView.setAdapter(adapter);
        // Row clicks pass on the mobile number and position; the userId argument is not used here.
        adapter.setListener(new UserFollowAdapter.FollowClickListener() {
            @Override
            public void onFollowClick(String mobile, String userId, int position) {
                addFollow(mobile, position);
            }
        });
    }

    /**
     * Reuses one cancelable dialog, created on first use; a failure while showing it is caught and
     * printed.
     */
    private void showLoading(String msg) {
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

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        //加载更多
        pageIndex++;
        isRefresh = false;
        // The increment happens first, so after the initial page 1 the first load-more requests
        // page 2.
        loadFollowList(pageIndex);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        //刷新
        pageIndex = 1;
        isRefresh = true;
        loadFollowList(pageIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses any dialog still showing when the screen goes away.
        dismissLoading();
    }
}
