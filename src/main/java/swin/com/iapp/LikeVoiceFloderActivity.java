/*
 * Shows a list of voice folders fetched page by page from a server endpoint, with pull-to-refresh
 * and load-more, and opens a folder's detail screen for a logged-in user. onCreate binds the
 * views, sets up the RecyclerView and adapter, shows a loading dialog and requests page 1. The
 * refresh layout calls onRefresh and onLoadMore, which set the shared page and isRefreshing fields
 * before calling loadFloders. The network callback reads isRefreshing to decide whether to replace
 * or append the adapter's items and which animation to finish, and steps page back when a
 * load-more fails.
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

import swin.com.iapp.adapter.VoiceFolderAdapter;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class LikeVoiceFloderActivity extends BaseVoiceActivity implements OnRefreshLoadMoreListener {

    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private VoiceFolderAdapter adapter;

    /**
     * Number of the last page requested: onLoadMore raises it before the request, and failing
     * load-more callbacks step it back.
     */
    private int page = 1;
    /**
     * True for the first load and for pulls to refresh, false for load-more; it starts true so the
     * page-1 load from onCreate replaces the adapter's items.
     */
    private boolean isRefreshing = true;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LikeVoiceFloderActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_like_voicefloder);

        initViews();

        initRecyclerView();

        showLoading("");
        loadFloders(1);
    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new VoiceFolderAdapter(context);
        recyclerView.setAdapter(adapter);
        adapter.setListener(new VoiceFolderAdapter.VoiceFolderClickListener() {
            @Override
            public void onVoiceFolderClick(VoiceFloderBean bean) {
                // checkLogin gates the detail screen, so when it returns false the tap opens
                // nothing.
                if (checkLogin(context)) {
                    FloderDetailActivity.start(LikeVoiceFloderActivity.this, bean, false);
                }
            }
        });
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.rv_yuyinbao);

        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    /**
     * The page parameter shadows the field, so the callbacks reach the field through
     * LikeVoiceFloderActivity.this.page. The page number is sent as a plain form field beside the
     * encrypted key.
     */
    private void loadFloders(int page) {
        Map<String, Object> map = new HashMap<>();
        map.putAll(getRequestParams());

        // The request parameters are sent as encrypted JSON under "key"
        HttpParams httpParams = new HttpParams();
        httpParams.put("key", AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(map)));
        httpParams.put("page", page);

        OkGo.<BaseResultEntity<String>>post("https://api.service.example/voice/v1/getLikeFloderList")
                .tag(this)
                .params(httpParams)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> response) {
                        // dismissLoading runs first so the dialog opened in onCreate closes on
                        // every response.
                        dismissLoading();
                        if (response == null || response.body() == null) return;
                        String code = response.body().getCode();
                        String message = response.body().getMessage();
                        if (TextUtils.equals("00000", code)) {
                            String data = response.body().getData();
                            // On the "00000" path, empty data only ends the animation; on
                            // load-more, page is not stepped back.
                            if (!TextUtils.isEmpty(data)) {
                                // The data field arrives AES-encrypted with the same key as the
                                // request and decodes to a JSON array of VoiceFloderBean.
                                data = AesUtil.decrypt(AppConfig.AES_KEY, data);
                                List<VoiceFloderBean> list = JsonUtil.fromJsonList(data, VoiceFloderBean.class);
                                if (isRefreshing) {
                                    adapter.replaceItems(list);
                                    refreshLayout.finishRefresh();
                                } else {
                                    adapter.appendItems(list);
                                    refreshLayout.finishLoadMore();
                                }
                            } else if (isRefreshing) {
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        } else if (TextUtils.equals("11111", code)) {
                            showUpdateDialog(message);
                            if (isRefreshing) {
                                refreshLayout.finishRefresh();
                            } else {
                                // Undoes the increment from onLoadMore so the next load-more asks
                                // for the same page again: a failed request for page 3 returns
                                // page to 2, and the next pull up requests 3 again.
                                LikeVoiceFloderActivity.this.page--;
                                refreshLayout.finishLoadMore();
                            }
                        } else if (TextUtils.equals("66666", code)) {
                            showWrongTipDialog(message);
                            if (isRefreshing) {
                                refreshLayout.finishRefresh();
                            } else {
                                LikeVoiceFloderActivity.this.page--;
                                refreshLayout.finishLoadMore();
                            }
                        } else {
                            ToastUtil.showBottomToast(message);
                            if (isRefreshing) {
                                refreshLayout.finishRefresh();
                            } else {
                                LikeVoiceFloderActivity.this.page--;
                                refreshLayout.finishLoadMore();
                            }
                        }
                    }

                    @Override
                    public void onError(Response<BaseResultEntity<String>> response) {
                        // A transport failure ends the animation the same way an error code does,
                        // including the page rollback on load-more.
                        dismissLoading();
                        if (isRefreshing) {
                            refreshLayout.finishRefresh();
                        } else {
                            LikeVoiceFloderActivity.this.page--;
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // Load the next page
    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        page++;
        // Cleared before the request so its callback appends instead of replacing.
        isRefreshing = false;
        loadFloders(page);
    }

    // Reload from the first page
    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // Resetting to 1 lets a later load-more continue from page 2 however far the user had
        // scrolled.
        page = 1;
        isRefreshing = true;
        loadFloders(page);
    }
}
