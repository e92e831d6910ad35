/*
 * Lists one kind of record, chosen by the type extra: withdrawals, work earnings or yinbi records.
 * onCreate reads the type, sets the matching title, attaches the adapter, shows a loading dialog
 * and posts one encrypted request to the endpoint for that type. A successful reply replaces the
 * adapter's items, and any other code is toasted. The loading dialog is created once, then
 * dismissed when the reply arrives or the activity is destroyed.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

import swin.com.iapp.adapter.WithDrawRecordAdapter;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.WithDrawRecordBean;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class WithDrawRecordActivity extends BaseActivity {

    /**
     * Values passed through the "type" extra. Each one selects both the screen title and the
     * endpoint.
     */
    public static String TYPE_WITHDRAW = "1";
    public static String TYPE_REWARD = "2";
    public static String TYPE_YINBI = "3";

    public static void start(Context context, String type) {
        Intent i = new Intent(context, WithDrawRecordActivity.class);
        i.putExtra("type", type);
        context.startActivity(i);
    }

    private RecyclerView recyclerView;
    private WithDrawRecordAdapter adapter;
    private String type;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_record);
        type = getIntent().getStringExtra("type");
        initViews();
        initRecyclerView();
        showLoadingDialog("加载中...");
        loadRecords();
    }

    private void initViews() {
        TitleBar titleBar = findViewById(R.id.title_bar);
        recyclerView = findViewById(R.id.recyclerview);
        // The ternary sets a default title for any type, and the chain below overrides it for the
        // three known types. An unknown or null type therefore shows "作品收益".
        titleBar.setTitle(TextUtils.equals(type, TYPE_WITHDRAW) ? "提现记录" : "作品收益");
        if (TextUtils.equals(type, TYPE_WITHDRAW)) {
            titleBar.setTitle("提现记录");
        } else if (TextUtils.equals(type, TYPE_REWARD)) {
            titleBar.setTitle("作品收益");
        } else if (TextUtils.equals(type, TYPE_YINBI)) {
            titleBar.setTitle("音币记录");
        }
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new WithDrawRecordAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    private void loadRecords() {
        // No endpoint is assigned for a type outside the three constants.
        String url = "";
        if (TextUtils.equals(type, TYPE_WITHDRAW)) {
            url = "https://app.example/invite/v1/getWithDrawList";
        } else if (TextUtils.equals(type, TYPE_REWARD)) {
            url = "https://app.example/invite/v1/getRewardRecord";
        } else if (TextUtils.equals(type, TYPE_YINBI)) {
            url = "https://app.example/user/v1/yinbiRecord";
        }
        HashMap<String, Object> finalParams = new HashMap<>();
        finalParams.putAll(getRequestParams());

        HttpParams httpParams = new HttpParams();
        // Only the base request params are sent, encrypted as the single field key. No paging
        // fields are added.
        httpParams.put("key", AesUtil.encrypt(AppConfig.secretKey, JsonUtil.toJson(finalParams)));
        OkGo.<BaseResultEntity<List<WithDrawRecordBean>>>post(url)
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<List<WithDrawRecordBean>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<List<WithDrawRecordBean>>> response) {
                        dismissLoadingDialog();
                        if(response == null || response.body() == null)
                            return;
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        // Checked after dismissing the dialog, so the dialog still closes when the
                        // activity is already gone.
                        if (isDestroyed())
                            return;
                        if (TextUtils.equals("00000", code)) {
                            List<WithDrawRecordBean> data = response.body().getData();
                            // Replaces rather than appends, so each load shows just the returned
                            // list.
                            adapter.replaceItems(data);
                        } else {
                            ToastUtil.showBottomToast(message);
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<List<WithDrawRecordBean>>> response) {
                     dismissLoadingDialog();

                    }
                });
    }

    private void showLoadingDialog(String message) {
        // Created once and then reused. Because it is cancelable, Back can close it while the
        // request keeps running.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(message);
        if (loadingDialog != null) {
            // Any exception from show() is printed and ignored, so a failed dialog never stops the
            // load.
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog if no reply has arrived yet, so it is not left attached to a
        // finished activity.
        dismissLoadingDialog();
    }
}
