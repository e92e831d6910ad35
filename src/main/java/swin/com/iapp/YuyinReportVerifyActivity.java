/*
 * Lists reported voice clips for moderation and posts the moderator's decision for each one back
 * to the server. onCreate binds the swipe-refresh layout and list, creates the adapter, then shows
 * a loading dialog and calls loadReports; every pull-to-refresh calls loadReports again. Tapping
 * an item's delete action opens a three-button dialog whose choice goes to handleVoice or
 * disableUser. Every request follows one pattern: the common parameters from getRequestParams go
 * into a map, which is serialized to JSON, AES-encrypted with AppConfig.aesKey and posted as the
 * single form field "key"; a reply code of "00000" marks success.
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

public class YuyinReportVerifyActivity extends BaseVoiceActivity implements SwipeRefreshLayout.OnRefreshListener {
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Created in initRecyclerView; the success callback of loadReports replaces its whole item
     * list, so the adapter must exist before that reply arrives.
     */
    private VoiceDownloadAdapter adapter;
    /**
     * Starts the screen with no extras; nothing is read from the Intent in onCreate.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, YuyinReportVerifyActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yuyin_verify);
        // Order matters: initViews binds recyclerView, which initRecyclerView then configures, and
        // the adapter has to be in place before loadReports can fill it.
        initViews();
        initRecyclerView();
        // This dialog is closed by dismissLoading in either callback of loadReports; a
        // pull-to-refresh skips it and relies on the refresh spinner instead.
        showLoading("加载中...");
        loadReports();
    }
    private void initViews() {
        refreshLayout = findViewById(R.id.swiperefreshlayout);
        recyclerView = findViewById(R.id.rv_yuyin);
        // With this activity as listener, a pull gesture calls onRefresh, which reloads the list.
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.blue, R.color.red, R.color.black);
    }

    private void initRecyclerView() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());



        adapter = new VoiceDownloadAdapter(context, true);
        recyclerView.setAdapter(adapter);
        // Item actions from the adapter are routed either to this activity's request methods or to
        // the playback and download helpers of the base class.
        adapter.setListener(new VoiceDownloadAdapter.OnVoiceActionListener() {
            @Override
            public void onDelete(final String id, final String reportType) {
                new AlertDialog.Builder(context).setTitle("提示").setMessage("处理该举报语音,违规类型："+reportType).setCancelable(true)
                        .setNeutralButton("禁用户", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                disableUser(id);
                            }
                        })
                        .setNegativeButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handleVoice(id, "2");
                            }
                        }).setPositiveButton("忽略", new DialogInterface.OnClickListener() {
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
     * Fetches the reported-voice list. The map holds only the common parameters; after JSON
     * encoding and AES encryption the server receives them as one opaque "key" field.
     */
    private  void loadReports(){

        String url="https://voice-server.example/voice/v2/getReportVoice";
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        HttpParams httpParams = new HttpParams();
        String jsonRaw = JsonUtil.toJson(map);
        String key = AesUtil.encrypt(AppConfig.aesKey, jsonRaw);
        httpParams.put("key", key);
        // Tagging with this activity lets OkGo group the request by tag; the reply is parsed into
        // BaseResultEntity whose data field is an encrypted string.
        PostRequest<BaseResultEntity<String>> request = OkGo.<BaseResultEntity<String>>post(url).tag(this).params(httpParams);
        request.execute(new JsonCallback<BaseResultEntity<String>>(this) {


            @Override
            public void onSuccess(Response<BaseResultEntity<String>> response) {
                // The dialog is closed before any check, so it goes away whatever the body holds.
                dismissLoading();
                if (response != null && response.body() != null) {
                    String code = response.body().getCode();
                    String message = response.body().getMessage();
                    // Only the exact code "00000" counts as success; any other code, null
                    // included, toasts the server's message and leaves the list untouched.
                    if (TextUtils.equals("00000", code)) {
                        String data = response.body().getData();
                        // data is decrypted with the same key used for the request. An empty data
                        // string skips replaceItems, so the previous list stays on screen.
                        if(!TextUtils.isEmpty(data)){
                            String decrypt = AesUtil.decrypt(AppConfig.aesKey, data);
                            List<VoiceBean> list = JsonUtil.fromJsonList(decrypt, VoiceBean.class);
                            adapter.replaceItems(list);

                        }

                    } else {
                        ToastUtil.showBottomToast(message);
                    }
                    // Stops the pull-to-refresh spinner for any parsed reply, whatever its code.
                    if(refreshLayout!=null){
                        refreshLayout.setRefreshing(false);
                    }

                }

            }

            @Override
            public void onError(Response<BaseResultEntity<String>> response) {
                // On a network or parse failure this method shows no message; it only clears the
                // dialog and spinner, so the old list stays.
                dismissLoading();

                if(refreshLayout!=null){
                    refreshLayout.setRefreshing(false);
                }
            }
        });
    }
    /**
     * Sends the decision for one reported voice: id names the item and opt travels as voiceFlag,
     * "2" from the dialog's negative button and "0" from its positive one. Both keys are put after
     * putAll, so they overwrite any same-named common parameter.
     */
    private void handleVoice(String id, String opt){

        String url="https://voice-server.example/voice/v2/handelReportVoice";
        showLoading("语音操作中...");
        HashMap<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());
        map.put("id", id);
        map.put("voiceFlag",opt);
        HttpParams httpParams = new HttpParams();
        String jsonRaw = JsonUtil.toJson(map);
        String key = AesUtil.encrypt(AppConfig.aesKey, jsonRaw);
        httpParams.put("key", key);
        // Only code and message are read from this reply, so the raw BaseResultEntity type is
        // used.
        PostRequest<BaseResultEntity> request = OkGo.<BaseResultEntity>post(url).tag(this).params(httpParams);
        request.execute(new JsonCallback<BaseResultEntity>(this) {


            @Override
            public void onSuccess(Response<BaseResultEntity> response) {
                dismissLoading();
                if (response != null && response.body() != null) {
                    String code = response.body().getCode();
                    String message = response.body().getMessage();
                    // Success and failure both toast the server's message; the list is not
                    // reloaded here, so the handled item stays visible until the next refresh.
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
     * Posts an action against the user behind a reported item, sending only the item id with the
     * common parameters; unlike handleVoice there is no opt value.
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
                    if (TextUtils.equals("00000", code)) {
                        // As in handleVoice, both outcomes only toast the message and the list is
                        // left as it is.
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
     * Reloads without the loading dialog; the callbacks of loadReports stop the spinner the
     * gesture started.
     */
    @Override
    public void onRefresh() {
        loadReports();
    }
}
