/*
 * Paged list of users matching a keyword passed in the launching intent under "searchContent". The
 * first page loads in onCreate behind a loading indicator. Pull-to-refresh resets page to 1 and
 * load-more increments it, and the refreshing flag set by those callbacks decides whether rows are
 * replaced or appended and whether finishRefresh or finishLoadMore ends the gesture. A failed
 * load-more steps page back by one. Requests use an encrypted key field with the page number
 * beside it.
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

import swin.com.iapp.adapter.UserFollowAdapter;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.UserInfoBean;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class SearchUserActivity extends BaseVoiceActivity implements OnRefreshLoadMoreListener {
    private RecyclerView userList;
    private UserFollowAdapter userAdapter;

    private RefreshLayout refreshLayout;

    private String keyword;

    /**
     * One-based number of the most recently requested page.
     */
    private int page = 1;
    /**
     * Starts true so that the first load from onCreate replaces rows and ends with finishRefresh,
     * like a pull-to-refresh.
     */
    private boolean refreshing = true;

    public static void start(Context context, String keyword) {
        Intent intent = new Intent(context, SearchUserActivity.class);
        intent.putExtra("searchContent", keyword);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        // Null when the launching intent lacks the extra, in which case that null is what gets
        // sent as keyWords.
        keyword = getIntent().getStringExtra("searchContent");
        initViews();
        initRecyclerView();

        showLoading("搜索中...");
        // Asks for page 1 directly while page already holds 1, so a following load-more asks for
        // page 2.
        loadUsers(1);
    }

    private void initRecyclerView() {
        userList.setLayoutManager(new LinearLayoutManager(context));
        userList.setItemAnimator(new DefaultItemAnimator());
        userAdapter = new UserFollowAdapter(context, true);
        userList.setAdapter(userAdapter);

        userAdapter.setListener(new UserFollowAdapter.FollowClickListener() {
            @Override
            public void onFollowClick(String userMobile, String userId, int position) {

            }
        });

    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        userList = findViewById(R.id.rv_yonghu);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    private void loadUsers(int pageNum) {
        Map<String, Object> requestParams = new HashMap<>();
        // Here keyWords goes in before the common parameters, so a common entry of the same name
        // would replace it.
        requestParams.put("keyWords", keyword);
        requestParams.putAll(getRequestParams());

        HttpParams params = new HttpParams();
        params.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(requestParams)));
        // The page number is sent as a plain form field beside the encrypted key.
        params.put("page", pageNum);

        OkGo.<BaseResultEntity<String>>post("https://app.example/voice/v1/searchUser")
                .tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (response == null || response.body() == null) {
                            return;
                        }
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        if (TextUtils.equals("00000", code)) {
                            String data = response.body().getData();
                            if (!TextUtils.isEmpty(data)) {
                                String json = AesUtil.decrypt(AppConfig.aesKey, data);
                                List<UserInfoBean> users = JsonUtil.fromJsonList(json, UserInfoBean.class);
                                // refreshing chooses replaceItems followed by finishRefresh(), or appendItems followed
                                // by finishLoadMore(), on the layout. The same flag picks one of the two on other
                                // codes and in the override below.
                                if (refreshing) {
                                    userAdapter.replaceItems(users);
                                    refreshLayout.finishRefresh();
                                } else {
                                    userAdapter.appendItems(users);
                                    refreshLayout.finishLoadMore();
                                }
                            } else if (refreshing) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        } else if (TextUtils.equals("11111", code)) {
                            showUpdateDialog(message);
                            // These codes reuse onError so that loading is dismissed, the gesture
                            // ends and page is stepped back after a load-more.
                            onError(response);
                        } else if (TextUtils.equals("66666", code)) {
                            showWrongTipDialog(message);
                            onError(response);
                        } else if (TextUtils.equals("11113", code)) {
                            BindMobileActivity.start(context);
                            onError(response);
                        } else {
                            ToastUtil.showBottomToast(message);
                            if (refreshing) {
                                refreshLayout.finishRefresh();
                            } else {
                                // Example: a load-more from page 2 requests page 3; on failure
                                // page returns to 2, so the next load-more asks for page 3 again.
                                page--;
                                refreshLayout.finishLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (refreshing) {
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
        // The counter advances before the request, and the failure paths above undo the step.
        page += 1;
        refreshing = false;
        loadUsers(page);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always restarts at page 1, and its response replaces every row.
        page = 1;
        refreshing = true;
        loadUsers(page);
    }
}
