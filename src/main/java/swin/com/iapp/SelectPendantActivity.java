/*
 * Lets the user pick a pendant from a three-column grid that combines server-supplied pendants
 * with a fixed local set. onCreate binds the RecyclerView, attaches the grid and adapter, then
 * calls loadPendants. loadPendants builds the local list, shows a loading dialog and posts the
 * encrypted base request parameters. Both response callbacks close the dialog and fill the
 * adapter, with a "cancel pendant" entry placed first. A private LoadingDialog is created lazily
 * and is dismissed again in onDestroy.
 */
package swin.com.iapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import swin.com.iapp.adapter.FullyGridLayoutManager;
import swin.com.iapp.adapter.PendantAdapter;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.PendantBean;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;

public class SelectPendantActivity extends BaseActivity {

    private RecyclerView pendantList;
    private PendantAdapter pendantAdapter;
    /**
     * Created on first use by showLoading and reused afterwards; it stays null if showLoading
     * never ran.
     */
    private LoadingDialog loadingDialog;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, SelectPendantActivity.class));

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selectpendant);
        initViews();
        initRecycler();
        loadPendants();
    }

    private void initViews(){
        pendantList = findViewById(R.id.recyclerview);
    }

    private void initRecycler() {
        // Three spans per row, vertical, not reversed.
        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        pendantList.setLayoutManager(gridLayoutManager);
        pendantAdapter = new PendantAdapter(context);
        pendantList.setAdapter(pendantAdapter);
    }

    private void loadPendants() {
        // An empty message shows the dialog without text.
        showLoading("");
        //固定挂件列表
        List<PendantBean> pendants = new ArrayList<>();
        // Each local entry pairs a drawable, a one-letter key and a display name; 25 entries from
        // "a" to "y". The callbacks capture this list: on success it is appended after the server
        // items, and on failure it is shown on its own.
        pendants.add(new PendantBean(R.drawable.a_1, "a", "信息提醒"));
        pendants.add(new PendantBean(R.drawable.b_1, "b", "光之清泉"));
        pendants.add(new PendantBean(R.drawable.c_1, "c", "兔女郎"));
        pendants.add(new PendantBean(R.drawable.d_1, "d", "关闭"));
        pendants.add(new PendantBean(R.drawable.e_1, "e", "冰灵"));
        pendants.add(new PendantBean(R.drawable.f_1, "f", "加载中"));
        pendants.add(new PendantBean(R.drawable.g_1, "g", "天使守护"));
        pendants.add(new PendantBean(R.drawable.h_1, "h", "天使翅膀"));
        pendants.add(new PendantBean(R.drawable.i_1, "i", "小兔子"));
        pendants.add(new PendantBean(R.drawable.j_4, "j", "手机震动"));
        pendants.add(new PendantBean(R.drawable.k_14, "k", "极地冰封"));
        pendants.add(new PendantBean(R.drawable.l_4, "l", "极寒之光"));
        pendants.add(new PendantBean(R.drawable.m_1, "m", "樱之恋"));
        pendants.add(new PendantBean(R.drawable.n_1, "n", "裂刃"));
        pendants.add(new PendantBean(R.drawable.o_1, "o", "烟花"));
        pendants.add(new PendantBean(R.drawable.p_1, "p", "甜蜜的吻"));
        pendants.add(new PendantBean(R.drawable.q_1, "q", "电光雷鸣"));
        pendants.add(new PendantBean(R.drawable.r_6, "r", "碟仙梦"));
        pendants.add(new PendantBean(R.drawable.s_1, "s", "红莲之舞"));
        pendants.add(new PendantBean(R.drawable.t_10, "t", "莲花落"));
        pendants.add(new PendantBean(R.drawable.u_1, "u", "金甲地裂"));
        pendants.add(new PendantBean(R.drawable.v_2, "v", "霓虹圈圈"));
        pendants.add(new PendantBean(R.drawable.w_6, "w", "七彩糖果"));
        pendants.add(new PendantBean(R.drawable.x_11, "x", "御龙"));
        pendants.add(new PendantBean(R.drawable.y_10, "y", "聚气诀"));

        // Only the base request parameters are sent, JSON-encoded and AES-encrypted with
        // AppConfig.aesKey into the single "key" field.
        Map<String, Object> params = new HashMap<>();
        params.putAll(getRequestParams());
        HttpParams httpParams = new HttpParams();
        String enData = AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(params));
        httpParams.put("key", enData);
        //请求数据
        OkGo.<BaseResultEntity<List<PendantBean>>>post("https://api.example/invite/v1/getPendant")
                .tag("initPendant")
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<List<PendantBean>>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<List<PendantBean>>> response) {
                        // The dialog is closed before the destroyed check, so it is closed even if
                        // the activity is already gone.
                        dismissLoading();
                        if (response != null && response.body() != null) {
                            String code = response.body().getCode();
                            String message = response.body().getMessage();
                            // Stops before touching the adapter or starting activities once this
                            // activity is destroyed.
                            if (isDestroyed()) {
                                return;
                            }
                            if (TextUtils.equals("00000", code)) {
                                // The final order is the cancel entry, then the server items, then
                                // the local set. With 4 server items the grid holds 1 + 4 + 25 =
                                // 30 cells.
                                List<PendantBean> regularBeans = response.body().getData();
                                regularBeans.add(0, new PendantBean(R.drawable.ic_cancel_3, "a", "取消挂件"));
                                regularBeans.addAll(pendants);
                                pendantAdapter.replaceItems(regularBeans);
                            } else if (TextUtils.equals("11113", code)) {
                                BindMobileActivity.start(context);
                                finish();
                            }
                        }
                    }
                    @Override
                    public void onError(Response<BaseResultEntity<List<PendantBean>>> response) {
                        dismissLoading();
                        pendants.add(0, new PendantBean(R.drawable.ic_cancel_3, "a", "取消挂件"));
                        pendantAdapter.replaceItems(pendants);
                    }
                });
    }

    //展示耗时加载的雪花
    private void showLoading(String message) {
        // The dialog is built once as cancelable, and each call only updates its message. Any
        // exception from show is printed and ignored, so a failed dialog does not stop the request
        // that follows.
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

    //删除耗时加载的雪花
    private void dismissLoading() {
        // Does nothing if the dialog was never created.
        if (loadingDialog != null) {
           loadingDialog.dismiss();
        }
    }

    /**
     * Closes the dialog when the activity is destroyed, so it does not remain open after the
     * activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }
}
