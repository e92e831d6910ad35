/*
 * Shows voices waiting for a decision and posts the decision for each one back to the server. The
 * boolean given to start, kept in isReviewer, picks which of two list endpoints loadVoices calls
 * and which of two decision endpoints handleVoice calls, so the list and its decisions always use
 * the same pair. onCreate binds the views, creates the adapter and loads with a loading dialog;
 * pull-to-refresh reloads with the same flag. Requests carry the common parameters plus any item
 * fields as AES-encrypted JSON in one "key" form field, and the reply code "00000" marks success.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.util.HashMap;
import java.util.List;

import swin.com.iapp.adapter.VoiceDownloadAdapter;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.VoiceBean;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class YuyinVerifyActivity extends BaseVoiceActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private VoiceDownloadAdapter adapter;
    /**
     * Set once in onCreate from the Intent extra and never changed; loadVoices, handleVoice and
     * onRefresh all depend on it, which keeps the list endpoint and the decision endpoint paired.
     */
    private boolean isReviewer;
    /**
     * isAuth is stored under the extra "isReviewer"; that key must match the one read in onCreate,
     * or the screen silently falls back to false.
     */
    public static void start(Context context, boolean isAuth) {
        Intent starter = new Intent(context, YuyinVerifyActivity.class);
        starter.putExtra("isReviewer",isAuth);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyin_verify);
         // Defaults to false when the extra is absent, for example after a launch with a plain
         // Intent, which selects the second endpoint of each pair.
         isReviewer = getIntent().getBooleanExtra("isReviewer", false);

        // initViews must run before initRecyclerView, which uses recyclerView, and the adapter
        // must exist before the reply of loadVoices replaces its items.
        initViews();
        initRecyclerView();
        showLoading("加载中...");
        loadVoices(isReviewer);
    }
    private void initViews() {
        refreshLayout = findViewById(R.id.swiperefreshlayout);
        recyclerView = findViewById(R.id.rv_yuyin);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.blue, R.color.red, R.color.black);
    }

    private void initRecyclerView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());



        adapter = new VoiceDownloadAdapter(context, true);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new VoiceDownloadAdapter.OnVoiceActionListener() {
            @Override
            public void onDelete(final String id, String msg) {
                new AlertDialog.Builder(context).setTitle("提示").setMessage("审核该语音").setCancelable(true)
                        .setNeutralButton("禁用户", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                disableUser(id);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleVoice(id, "2");
                            }
                        }).setPositiveButton("通过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handleVoice(id, "0");
                    }
                }).create().show();
            }

            @Override
            public void onPlay(String voiceId, String voiceUrl, int prePlayTime) {
                playVoice(voiceId, voiceUrl, prePlayTime);
            }

            @Override
            public void onDownload(String voiceName, String voiceUrl, String voiceId, boolean needTask) {
                // without a URL it has to be fetched first
                if(TextUtils.isEmpty(voiceUrl)){
                    fetchDownloadUrl(voiceId);
                }else{
                    showFolderPicker(voiceName, voiceUrl, voiceId);
                }

            }

            @Override
            public void onReport(String voiceId) {

            }
        });
    }

    /**
     * The parameter chooses the endpoint: true takes the first URL, false the second; url holds
     * the empty string only until one branch assigns it.
     */
    private  void loadVoices(boolean isReviewer){
        String url="";
        if(isReviewer){
            url="https://voice-server.example/voice/v1/getUnReviewVoice";
        }else{
            url="https://voice-server.example/voice/v1/getUnVerifyVoice";
        }
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        HttpParams httpParams = new HttpParams();
        String jsonRaw = JsonUtil.toJson(map);
        String key = AesUtil.encrypt(AppConfig.aesKey, jsonRaw);
        httpParams.put("key", key);
        // The data field of the reply arrives as an encrypted string, hence
        // BaseResultEntity<String>.
        PostRequest<BaseResultEntity<String>> request = OkGo.<BaseResultEntity<String>>post(url).tag(this).params(httpParams);
        request.execute(new JsonCallback<BaseResultEntity<String>>(this) {


            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                dismissLoading();
                if (response != null && response.body() != null) {
                    String code = response.body().getCode();
                    String message = response.body().getMessage();
                    // Any code other than "00000", null included, toasts the server's message and
                    // leaves the list as it was.
                    if (TextUtils.equals("00000", code)) {
                        String data = response.body().getData();
                        // An empty data string skips replaceItems, so the previous items remain. The
                        // payload is decrypted with the same key as the request.
                        if(!TextUtils.isEmpty(data)){
                            String decrypt = AesUtil.decrypt(AppConfig.aesKey, data);
                            List<VoiceBean> list = JsonUtil.fromJsonList(decrypt, VoiceBean.class);
                            adapter.replaceItems(list);

                        }

                    } else {
                        ToastUtil.showBottomToast(message);
                    }
                    // Runs for any parsed reply, so the spinner of a pull-to-refresh stops on
                    // success and on error codes alike.
                    if(refreshLayout!=null){
                        refreshLayout.setRefreshing(false);
                    }

                }

            }

            @Override
            public void onError(Response<BaseResultEntity<String>> response) {
                // A failed request clears only the dialog and spinner, keeping the old list.
                dismissLoading();

                if(refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }
    /**
     * Posts the decision for one voice to the endpoint matching the isReviewer field. opt travels
     * as voiceFlag, "2" from the negative button and "0" from the positive one; id and voiceFlag
     * are put after the common parameters, so they replace any same-named entries.
     */
    private void handleVoice(String id, String opt){
        String url="";
        if(isReviewer){
            url="https://voice-server.example/voice/v1/handelReviewVoice";
        }else{
            url="https://voice-server.example/voice/v1/handelVoice";
        }
        showLoading("语音操作中...");
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        map.put("id", id);
        map.put("voiceFlag",opt);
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
                    // Both outcomes toast the server's message, and the list is not reloaded, so
                    // the handled voice remains until the next refresh.
                    if (TextUtils.equals("00000", code)) {
                        ToastUtil.showBottomToast(message);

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
     * Uses the same user-action endpoint whatever isReviewer holds, sending the item id with the
     * common parameters only.
     */
    private void disableUser(String id){

        showLoading("操作中...");
        String url="https://voice-server.example/voice/v1/handelReportUser";
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        map.put("id", id);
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
                    // Both outcomes only toast the message; nothing is reloaded.
                    if (TextUtils.equals("00000", code)) {
                        ToastUtil.showBottomToast(message);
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
     * Reloads the same list chosen at launch, without the loading dialog; the callbacks of
     * loadVoices stop the spinner.
     */
    @Override
    public void onRefresh() {
        loadVoices(isReviewer);
    }
}
