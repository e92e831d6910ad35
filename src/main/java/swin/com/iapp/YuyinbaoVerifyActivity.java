/*
 * Lists voice folders waiting for verification in a three-column grid, posts a decision for a
 * tapped folder and reloads the grid when the server accepts it. Unlike the two voice screens, it
 * manages its own loading dialog, which is created lazily, shared by all requests and dismissed
 * again in onDestroy. loadFolders posts the common parameters AES-encrypted in a "key" field, plus
 * the plain fields "k" and "v" from AppConfig. handleFolder posts the folder id and the decision
 * in the same encrypted way.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.List;

import swin.com.iapp.adapter.FullyGridLayoutManager;
import swin.com.iapp.adapter.VoiceFolderAdapter2;
import swin.com.iapp.base.BaseActivity;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.commonui.CommonDialog;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class YuyinbaoVerifyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created on the first showLoading and reused afterwards, so every request shares one dialog
     * and only its text changes.
     */
    private LoadingDialog progressDialog;
    private VoiceFolderAdapter2 adapter;
    public static void start(Context context) {
        Intent starter = new Intent(context, YuyinbaoVerifyActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyinbao_verify);
        initViews();
        initRecyclerView();
        showLoading("加载中...");
        // The adapter is set up first because the reply of loadFolders replaces its items.
        loadFolders();
    }
    private void initViews() {
        refreshLayout = findViewById(R.id.swiperefreshlayout);
        recyclerView = findViewById(R.id.recyclerview);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.blue, R.color.red, R.color.black);
    }
    private void initRecyclerView() {
        // Lays the folders out three per row, filling downward.
        FullyGridLayoutManager layoutManager = new FullyGridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter=new VoiceFolderAdapter2(context);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new VoiceFolderAdapter2.OnFolderClickListener() {
            @Override
            public void onFolderClick(VoiceFloderBean vbean) {
                final String id = vbean.getId();
                String floderDesc = vbean.getFloderDesc();
                CommonDialog.getInstance().showConfirmDialog(context, "语音包简介",floderDesc, "拒绝", "通过", new CommonDialog.DialogClickListener() {

                    @Override
                    public void onPositive(DialogInterface dialog) {
                        handleFolder(id,"0");
                    }

                    @Override
                    public void onNegative(DialogInterface dialog) {
                        handleFolder(id,"2");
                    }
                });
            }
        });
    }

    private  void loadFolders(){
        String url="https://voice-server.example/voice/v1/getUnVerifyFloder";
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());

        HttpParams httpParams = new HttpParams();
        // Unlike the voice screens, k and v are sent unencrypted next to the encrypted key, while
        // the encrypted map holds only the common parameters.
        httpParams.put("k", AppConfig.appKey);
        httpParams.put("v", AppConfig.appVersion);


        String jsonRaw = JsonUtil.toJson(map);
        String key = AesUtil.encrypt(AppConfig.aesKey, jsonRaw);
        httpParams.put("key", key);

        PostRequest<BaseResultEntity<String>> request = OkGo.<BaseResultEntity<String>>post(url).tag(this).params(httpParams);
        request.execute(new JsonCallback<BaseResultEntity<String>>(this) {

            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                dismissLoading();
                // The spinner is stopped before the body is inspected, so it stops even when the
                // response or its body is null.
                if(refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }
                if (response != null && response.body() != null) {
                    String code = response.body().getCode();
                    String message = response.body().getMessage();
                    if (TextUtils.equals("00000", code)) {
                        String data = response.body().getData();
                        // An empty data string or a null parse result leaves the grid as it is;
                        // otherwise the decrypted JSON array replaces all folders.
                        if(!TextUtils.isEmpty(data)){
                            String decrypt = AesUtil.decrypt(AppConfig.aesKey, data);
                            List<VoiceFloderBean> list = JsonUtil.fromJsonList(decrypt, VoiceFloderBean.class);
                            if(list!=null){
                                adapter.replaceItems(list);
                            }
                        }

                    } else {
                        ToastUtil.showBottomToast(message);
                    }
                }
            }

            @Override
            public void onError(Response<BaseResultEntity<String>> response) {
                // A failed request clears the dialog and spinner and keeps the old grid.
                dismissLoading();

                if(refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }


            }
        });
    }
    /**
     * Posts one folder decision: floderId goes out as id and opt as floderFlag, both put after the
     * common parameters so they win over same-named entries.
     */
    private void handleFolder(String floderId, String opt){
        String url="https://voice-server.example/voice/v1/handelVoiceFloder";
        showLoading("语音包操作中...");
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        map.put("id", floderId);

        map.put("floderFlag",opt);
        HttpParams httpParams = new HttpParams();
        String jsonRaw = JsonUtil.toJson(map);
        String key = AesUtil.encrypt(AppConfig.aesKey, jsonRaw);
        httpParams.put("key", key);
        PostRequest<BaseResultEntity> request = OkGo.<BaseResultEntity>post(url).tag(this).params(httpParams);
        request.execute(new JsonCallback<BaseResultEntity>(this) {


            @Override
            public void onSuccess(Response<BaseResultEntity> response) {
                dismissLoading();
                if (response != null && response.body() != null) {
                    String code = response.body().getCode();
                    String message = response.body().getMessage();
                    if (TextUtils.equals("00000", code)) {
                        ToastUtil.showBottomToast(message);
                        // A successful decision reloads the grid so it shows the server's current
                        // list; the loading dialog was just dismissed, so this reload runs without
                        // one.
                        loadFolders();
                    } else {
                        ToastUtil.showBottomToast(message);
                    }

                }

            }
            @Override
            public void onError(Response<BaseResultEntity> response) {
                dismissLoading();
            }
        });

    }

    /**
     * Builds the dialog on first use and afterwards only updates its message. The dialog is
     * cancelable, so the user can close it before the reply arrives; an exception thrown by show
     * is caught and printed rather than ending the screen.
     */
    private void showLoading(String message) {
        if(progressDialog ==null){
            progressDialog = new LoadingDialog(context);
            progressDialog.setCancelable(true);
        }
        progressDialog.setMessage(message);

        if(progressDialog !=null){
            try{
                progressDialog.show();
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing before showLoading has created the dialog, so callbacks and onDestroy can call
     * it at any time.
     */
    private void dismissLoading() {
        if(progressDialog !=null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRefresh() {
        loadFolders();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }
}
