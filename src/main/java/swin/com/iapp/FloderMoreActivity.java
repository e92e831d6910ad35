/*
 * Shows a paged three-column grid of recommended voice folders for the recommendation type passed
 * in the start intent, and opens a folder's detail screen on tap. onCreate reads the type, sets
 * the title, wires the adapter and fetches page 1. After that the refresh layout drives onRefresh
 * and onLoadMore, which set the shared page counter and isRefresh flag before calling loadData.
 * The response callback reads isRefresh to choose between replacing or appending items and which
 * refresh animation to finish, and it rolls page back when a load-more fails.
 */
package swin.com.iapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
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

import swin.com.iapp.adapter.FullyGridLayoutManager;
import swin.com.iapp.adapter.VoiceFolderAdapter2;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class FloderMoreActivity extends BaseVoiceActivity implements OnRefreshLoadMoreListener {

    private TitleBar titleBar;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    private VoiceFolderAdapter2 adapter;
    /**
     * Recommendation type read from the start intent; it selects the title in initViews and is
     * sent as recommendType with every request.
     */
    private String floderType = "";

    /**
     * Page last requested: onRefresh resets it to 1, onLoadMore increments it, and a failed
     * load-more decrements it again so the next pull asks for the same page.
     */
    private int page = 1;
    /**
     * Set just before each loadData call; the callback reads it to choose replace versus append
     * and finishRefresh versus finishLoadMore.
     */
    private boolean isRefresh = true;

    /**
     * Any floderType is passed to the server, but only the five values handled in initViews give
     * the screen a title.
     */
    public static void start(Context context,String floderType){
        Intent intent = new Intent(context, FloderMoreActivity.class);
        intent.putExtra("floderType",floderType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_floder_more);
        floderType = getIntent().getStringExtra("floderType");
        initViews();
        initRecycler();
        showLoading("加载中...");
        isRefresh = true;
        loadData(page);
    }

    private void initViews() {
        titleBar = findViewById(R.id.title_bar);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recyclerview);
        refreshLayout.setOnRefreshLoadMoreListener(this);
        // A type outside these five cases leaves the title bar's title unset here.
        switch (floderType){
            case "new_more":
                titleBar.setTitle("最新推荐");
                break;
            case "day_more":
                titleBar.setTitle("每日推荐");
                break;
            case "week_more":
                titleBar.setTitle("人气周榜");
                break;
            case "total_more":
                titleBar.setTitle("人气总榜");
                break;
            case "origin_more":
                titleBar.setTitle("原创榜单");
                break;
        }

    }

    private void initRecycler(){

        FullyGridLayoutManager gridLayoutManager = new FullyGridLayoutManager(context, 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(gridLayoutManager);// 设置布局管理器
        recyclerView.setItemAnimator(new DefaultItemAnimator());//设置动画

        adapter = new VoiceFolderAdapter2(context);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new VoiceFolderAdapter2.OnFolderClickListener() {
            @Override
            public void onFolderClick(VoiceFloderBean bean) {
                // Opening the detail screen depends on checkLogin; when it returns false the tap
                // does nothing further here.
                if(checkLogin(context)){
                    FloderDetailActivity.start(context,bean,false);
                }
            }
        });

    }


    /**
     * 请求推荐列表的指定页，isRefresh 决定替换还是追加
     */
    private void loadData(int page){
        // Base request params are merged first and recommendType is added on top. The whole map is
        // JSON-encoded and AES-encrypted into the single key field, while page is sent beside it
        // unencrypted.
        Map <String,Object> paramsMap = new HashMap<>();
        paramsMap.putAll(getRequestParams());
        paramsMap.put("recommendType",floderType);
        HttpParams params = new HttpParams();
        params.put("key", AesUtil.encrypt(AppConfig.aesKey, JsonUtil.toJson(paramsMap)));
        params.put("page",page);
        String url = "https://app.voice.example/voice/v1/getRecommendFloderMore";
        PostRequest <BaseResultEntity <String>> request = OkGo.<BaseResultEntity <String>>post(url).tag(this);
        request.params(params).execute(new JsonCallback <BaseResultEntity <String>>(this) {

            @Override
            public void onSuccess(Response <BaseResultEntity <String>> response) {
                dismissLoading();
                if(response == null || response.body() == null)
                    return;
                String code = response.body().getCode();
                String msg = response.body().getMessage();
                // Only this code carries list data; the payload is an encrypted JSON string
                // decrypted with the same key used for the request.
                if (TextUtils.equals("00000", code)) {
                    String result = response.body().getData();
                    if(!TextUtils.isEmpty(result)){
                        result = AesUtil.decrypt(AppConfig.aesKey,result);
                        List <VoiceFloderBean> retList = JsonUtil.fromJsonList(result, VoiceFloderBean.class);
                        if (isRefresh) {
                            adapter.replaceItems(retList);
                            refreshLayout.finishRefresh();
                        } else {
                            adapter.appendItems(retList);
                            refreshLayout.finishLoadMore();
                        }
                    } else if (isRefresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }

                } else if(TextUtils.equals("11111", code)) {
                    showUpdateDialog(msg);
                    if (isRefresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        // The qualifier is needed because loadData's parameter named page shadows
                        // the field; a bare page-- would only change the local copy.
                        FloderMoreActivity.this.page--;
                        refreshLayout.finishLoadMore();
                    }
                } else if(TextUtils.equals("66666", code)) {
                    showWrongTipDialog(msg);
                    if (isRefresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        FloderMoreActivity.this.page--;
                        refreshLayout.finishLoadMore();
                    }
                } else {
                    if (isRefresh) {
                        refreshLayout.finishRefresh();
                    } else {
                        FloderMoreActivity.this.page--;
                        refreshLayout.finishLoadMore();
                    }
                    ToastUtil.showBottomToast(msg);
                }
            }

            @Override
            public void onError(Response <BaseResultEntity <String>> response) {
                // A network or parse failure gets the same rollback as the error codes, without a
                // message.
                dismissLoading();
                if (isRefresh) {
                    refreshLayout.finishRefresh();
                } else {
                    FloderMoreActivity.this.page--;
                    refreshLayout.finishLoadMore();
                }
            }

        });
    }


    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Advance first so loadData requests the next page, e.g. after page 1 has loaded this asks
        // for 2.
        page++;
        isRefresh = false;
        loadData(page);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Restart from page 1; the callback then replaces the whole list.
        page = 1;
        isRefresh = true;
        loadData(page);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the loading dialog if the screen is destroyed before a response arrives.
        dismissLoading();
    }

}
