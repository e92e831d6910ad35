/*
 * Lists users whose submitted profiles await verification and lets the viewer approve or reject
 * each one. Pages arrive through a pull-to-refresh layout. onRefresh resets page to 1 and
 * onLoadMore advances it, and each sets isRefresh before calling loadUsers; the shared callback
 * reads that flag to decide whether to replace or append and which indicator to finish. Approve
 * and deny both go to submitUserInfo with flag "1" or "2", which posts the encrypted profile
 * fields and toasts the reply.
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

import swin.com.iapp.adapter.UserVerifyAdapter;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.UserInfoBean;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

/**
 *  用户认证列表
 */
public class UserVerifyActivity extends BaseVoiceActivity implements OnRefreshLoadMoreListener {

    private RefreshLayout refreshLayout;
    private RecyclerView verifyRecyclerView;

    private UserVerifyAdapter userAdapter;

    /**
     * The last page requested. It is rolled back when a load-more fails, so it tracks the last
     * page kept.
     */
    private int page = 1;
    /**
     * One flag for every request in flight; the callback reads its value when the reply arrives,
     * not when the request was sent.
     */
    private boolean isRefresh = true;

    public static void start(Context context){
        Intent intent = new Intent(context, UserVerifyActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_verify);
        initViews();
        initRecyclerView();
        // The first load relies on isRefresh starting true, so its result replaces the list and
        // finishes the refresh indicator.
        showLoading("");
        loadUsers(1);
    }

    private void initRecyclerView(){
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        verifyRecyclerView.setLayoutManager(layoutManager);
        verifyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        userAdapter = new UserVerifyAdapter(context);
        verifyRecyclerView.setAdapter(userAdapter);

        userAdapter.setListener(new UserVerifyAdapter.VerifyClickListener() {
            @Override
            public void onVerifyClick(String deviceId, String userName, String userAvatar, String introduce) {
                // deviceId is passed on as the user identifier; "1" approves and "2" denies.
                submitUserInfo(deviceId, userName, userAvatar, introduce, "1");
            }

            @Override
            public void onDenyClick(String deviceId, String userName, String userAvatar, String introduce) {
                submitUserInfo(deviceId, userName, userAvatar, introduce, "2");
            }
        });
    }

    private void initViews(){
        refreshLayout = findViewById(R.id.refreshLayout);
        verifyRecyclerView = findViewById(R.id.rv_userverify);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * Only the base params are encrypted; the page number travels as a plain form field next to
     * key.
     */
    private void loadUsers(int currPage){
        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(params)));
        httpParams.put("page", currPage);
        OkGo.<BaseResultEntity<String>>post("https://api.voice.example/voice/v1/getUnVerifyUserInfo")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        dismissLoading();
                        if (response == null || response.body() == null)
                            return;
                        BaseResultEntity<String> body = response.body();
                        String code = body.getCode();
                        String message = body.getMessage();
                        if (TextUtils.equals("00000", code)) {
                            String data = body.getData();
                            if (!TextUtils.isEmpty(data)) {
                                String content = AesUtil.decrypt(AppConfig.aesKey, data);
                                List<UserInfoBean> beans = JsonUtil.fromJsonList(content, UserInfoBean.class);
                                // Refresh replaces the list and load-more appends, and each path
                                // closes its own indicator.
                                if (isRefresh) {
                                    userAdapter.replaceItems(beans);
                                    refreshLayout.finishRefresh();
                                } else {
                                    userAdapter.appendItems(beans);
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
                                // A failed load-more rolls the counter back so the page is
                                // requested again: page goes 2 to 3, fails back to 2, and the next
                                // onLoadMore asks for 3 again.
                                page--;
                                refreshLayout.finishLoadMore();
                            }
                        }
                    }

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


    /**
     * The parameter named userId carries the device ID sent as userDeviceId. The reply is typed as
     * a raw BaseResultEntity because its data is never read.
     */
    private void submitUserInfo(String userId, String userName, String userAvatar, String userIntro, String verifyFlag){
        showLoading("资料操作中...");
        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        params.put("userDeviceId", userId);
        params.put("userNickName", userName);
        params.put("userAvatar", userAvatar);
        params.put("introduce", userIntro);
        params.put("verifyFlag", verifyFlag);
        // The current time in milliseconds goes inside the encrypted JSON with the other fields.
        params.put("timeStamp", System.currentTimeMillis());
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(params)));
        OkGo.<BaseResultEntity>post("https://api.voice.example/voice/v1/handelUserInfo")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity> response) {
                        dismissLoading();
                        if (response == null || response.body() == null){
                            return;
                        }
                        BaseResultEntity body = response.body();
                        String code = body.getCode();
                        String message = body.getMessage();
                        // Both branches toast the server message, and this method does not touch
                        // the adapter.
                        if (TextUtils.equals("00000", code)) {
                            ToastUtil.showBottomToast(message);
                        } else {
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity> response) {
                        dismissLoading();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Advancing before the request means a failure must undo it, which both failure paths in
        // loadUsers do.
        page++;
        isRefresh = false;
        loadUsers(page);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A refresh always restarts from page 1, discarding how far load-more had got.
        page = 1;
        isRefresh = true;
        loadUsers(page);
    }
}
