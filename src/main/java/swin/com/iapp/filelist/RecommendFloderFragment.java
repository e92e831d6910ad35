/*
 * Shows up to five recommended voice-folder sections (day, week, total, origin, new), each with a
 * header title, a three-column grid and a "more" link. onCreateView builds the views and adapters,
 * starts a network request, and then binds the last cached response from preferences so content
 * can appear before the reply arrives. requestData sends the common request params plus floderType
 * as AES-encrypted JSON. On success the still-encrypted data string is cached under
 * "recommend_floder" and passed to bindData, which decrypts it, parses it, and shows or hides each
 * section. Pull-to-refresh and becoming visible with an empty total section both run requestData
 * again, and each "more" link opens a list whose type is derived from its header text.
 */
package swin.com.iapp.filelist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;

import swin.com.iapp.AppConfig;
import swin.com.iapp.FloderDetailActivity;
import swin.com.iapp.FloderMoreActivity;
import swin.com.iapp.R;
import swin.com.iapp.adapter.FullyGridLayoutManager;
import swin.com.iapp.adapter.VoiceFolderAdapter2;
import swin.com.iapp.base.BaseFragment;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.bean.VoiceFloderRecommendBean;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.PrefsUtil;
import swin.com.iapp.util.ToastUtil;

/**
 * 录音推荐
 */
public class RecommendFloderFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    /**
     * Inflated in onCreateView; initViews finds every child view through it, so initViews must run
     * after inflation.
     */
    private View rootView;
    /**
     * Set by every newInstance call, so it always points to the newest fragment; onDestroy clears
     * it only when it still refers to the fragment being destroyed.
     */
    private static RecommendFloderFragment instance;
    /**
     * Read from the arguments in onCreateView and sent with each request; while it is empty,
     * setUserVisibleHint will not start a request.
     */
    private String floderType = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * For each section the header layout and its RecyclerView are shown or hidden together in
     * bindData, and the TextView holds the server's title, which getMoreType later reads back to
     * choose the "more" type.
     */
    private LinearLayout dayLayout, weekLayout, totalLayout, originLayout, newLayout;
    private TextView dayTextView, weekTextView, totalTextView, originTextView, newTextView;
    private RecyclerView dayRecyclerView, weekRecyclerView, totalRecyclerView, originRecyclerView, newRecyclerView;
    private VoiceFolderAdapter2 dayAdapter, weekAdapter, totalAdapter, originAdapter, newAdapter;
    /**
     * Created lazily by showLoading and reused afterwards; null until the first loading message is
     * shown.
     */
    private LoadingDialog loadingDialog;
    private LinearLayout dayMoreLayout, weekMoreLayout, totalMoreLayout, originMoreLayout, newMoreLayout;

    /**
     * Stores floderType in the arguments Bundle, where onCreateView reads it back.
     */
    public static RecommendFloderFragment newInstance(String floderType){
        instance = new RecommendFloderFragment();
        Bundle bundle = new Bundle();
        bundle.putString("floderType",floderType);
        instance.setArguments(bundle);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_recommend_floder,container,false);
        floderType = ((String)getArguments().get("floderType"));
        initViews();
        initAdapters();
        // The request runs asynchronously, so the cached data bound on the next line shows first,
        // and a successful reply overwrites it later through the same bindData.
        requestData();
        // An empty default means no cache yet, which bindData ignores, leaving the sections as the
        // layout defines them.
        bindData(PrefsUtil.getString(getActivity(), "recommend_floder", ""));
        return rootView;
    }

    /**
     * This can be called before onCreateView, when floderType is still empty and totalAdapter is
     * null; in that case it only hides the dialog. An empty total adapter is taken as the sign
     * that nothing has loaded, so a request starts even if other sections have items.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser){
            if (!TextUtils.isEmpty(floderType) && (totalAdapter != null && totalAdapter.getItems().isEmpty())){
                showLoading("加载中...");
                requestData();
            } else {
                hideLoading();
            }
        } else {
            hideLoading();
        }
    }

    /**
     * Looks up every section's header, title, grid and "more" link, and registers this fragment as
     * the refresh and click listener; onClick tells the links apart by view id.
     */
    private void initViews() {
        swipeRefreshLayout = rootView.findViewById(R.id.swiperefreshlayout);

        dayLayout = rootView.findViewById(R.id.ll_day);
        weekLayout = rootView.findViewById(R.id.ll_week);
        totalLayout = rootView.findViewById(R.id.ll_total);
        originLayout = rootView.findViewById(R.id.ll_origin);
        newLayout = rootView.findViewById(R.id.ll_new);

        dayTextView = rootView.findViewById(R.id.tv_day);
        weekTextView = rootView.findViewById(R.id.tv_week);
        totalTextView = rootView.findViewById(R.id.tv_total);
        originTextView = rootView.findViewById(R.id.tv_origin);
        newTextView = rootView.findViewById(R.id.tv_new);

        dayRecyclerView = rootView.findViewById(R.id.rv_day);
        weekRecyclerView = rootView.findViewById(R.id.rv_week);
        totalRecyclerView = rootView.findViewById(R.id.rv_total);
        originRecyclerView = rootView.findViewById(R.id.rv_origin);
        newRecyclerView = rootView.findViewById(R.id.rv_new);

        dayMoreLayout = rootView.findViewById(R.id.ll_day_more);
        weekMoreLayout = rootView.findViewById(R.id.ll_week_more);
        totalMoreLayout = rootView.findViewById(R.id.ll_total_more);
        originMoreLayout = rootView.findViewById(R.id.ll_origin_more);
        newMoreLayout = rootView.findViewById(R.id.ll_new_more);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.blue, R.color.red, R.color.black);

        dayMoreLayout.setOnClickListener(this);
        weekMoreLayout.setOnClickListener(this);
        totalMoreLayout.setOnClickListener(this);
        originMoreLayout.setOnClickListener(this);
        newMoreLayout.setOnClickListener(this);

    }

    /**
     * Each grid gets its own FullyGridLayoutManager (3 columns, vertical), because a LayoutManager
     * can be attached to only one RecyclerView at a time. All five adapters share one click
     * behaviour.
     */
    private void initAdapters() {
        FullyGridLayoutManager dayManager = new FullyGridLayoutManager(getActivity(), 3,
                GridLayoutManager.VERTICAL, false);
        FullyGridLayoutManager weekManager = new FullyGridLayoutManager(getActivity(), 3,
                GridLayoutManager.VERTICAL, false);
        FullyGridLayoutManager totalManager = new FullyGridLayoutManager(getActivity(), 3,
                GridLayoutManager.VERTICAL, false);
        FullyGridLayoutManager originManager = new FullyGridLayoutManager(getActivity(), 3,
                GridLayoutManager.VERTICAL, false);
        FullyGridLayoutManager newManager = new FullyGridLayoutManager(getActivity(), 3,
                GridLayoutManager.VERTICAL, false);
        dayRecyclerView.setLayoutManager(dayManager);
        dayRecyclerView.setItemAnimator(new DefaultItemAnimator());
        weekRecyclerView.setLayoutManager(weekManager);
        weekRecyclerView.setItemAnimator(new DefaultItemAnimator());
        totalRecyclerView.setLayoutManager(totalManager);
        totalRecyclerView.setItemAnimator(new DefaultItemAnimator());
        originRecyclerView.setLayoutManager(originManager);
        originRecyclerView.setItemAnimator(new DefaultItemAnimator());
        newRecyclerView.setLayoutManager(newManager);
        newRecyclerView.setItemAnimator(new DefaultItemAnimator());

        dayAdapter = new VoiceFolderAdapter2(getActivity());
        dayRecyclerView.setAdapter(dayAdapter);
        // A tapped folder opens the detail screen only when checkLogin returns true; otherwise
        // nothing is started from here.
        dayAdapter.setListener(new VoiceFolderAdapter2.OnFolderClickListener() {
            @Override
            public void onFolderClick(VoiceFloderBean voiceFloderBean) {
                if (checkLogin(getActivity())) {
                    FloderDetailActivity.start(getActivity(), voiceFloderBean, false);
                }
            }
        });

        weekAdapter = new VoiceFolderAdapter2(getActivity());
        weekRecyclerView.setAdapter(weekAdapter);
        weekAdapter.setListener(new VoiceFolderAdapter2.OnFolderClickListener() {
            @Override
            public void onFolderClick(VoiceFloderBean voiceFloderBean) {
                if (checkLogin(getActivity())) {
                    FloderDetailActivity.start(getActivity(), voiceFloderBean, false);
                }
            }
        });

        totalAdapter = new VoiceFolderAdapter2(getActivity());
        totalRecyclerView.setAdapter(totalAdapter);
        totalAdapter.setListener(new VoiceFolderAdapter2.OnFolderClickListener() {
            @Override
            public void onFolderClick(VoiceFloderBean voiceFloderBean) {
                if (checkLogin(getActivity())) {
                    FloderDetailActivity.start(getActivity(), voiceFloderBean, false);
                }
            }
        });

        originAdapter = new VoiceFolderAdapter2(getActivity());
        originRecyclerView.setAdapter(originAdapter);
        originAdapter.setListener(new VoiceFolderAdapter2.OnFolderClickListener() {
            @Override
            public void onFolderClick(VoiceFloderBean voiceFloderBean) {
                if (checkLogin(getActivity())) {
                    FloderDetailActivity.start(getActivity(), voiceFloderBean, false);
                }
            }
        });

        newAdapter = new VoiceFolderAdapter2(getActivity());
        newRecyclerView.setAdapter(newAdapter);
        newAdapter.setListener(new VoiceFolderAdapter2.OnFolderClickListener() {
            @Override
            public void onFolderClick(VoiceFloderBean voiceFloderBean) {
                if (checkLogin(getActivity())) {
                    FloderDetailActivity.start(getActivity(), voiceFloderBean, false);
                }
            }
        });
    }

    /**
     * Copies the base params from getRequestParams, then puts floderType, which replaces any entry
     * with that key. The map is serialized to JSON, encrypted with AppConfig.key, and sent as the
     * single form field "key". The request is tagged with this fragment so it can be matched by
     * tag later.
     */
    public void requestData() {
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.putAll(getRequestParams());
        paramMap.put("floderType", floderType);
        String data = JsonUtil.toJson(paramMap);

        HttpParams params = new HttpParams();
        params.put("key", AesUtil.encrypt(AppConfig.key, data));
        OkGo.<BaseResultEntity<String>>post("https://app.example/voice/v1/getRecommendFloder")
                .tag(this).params(params).execute(
                new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onError(Response<BaseResultEntity<String>> result) {
                        // Clears both the dialog and the swipe spinner whichever one started the
                        // request; the null check covers a callback that arrives after the views
                        // are gone.
                        hideLoading();
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(Response<BaseResultEntity<String>> result) {
                        hideLoading();
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // A missing response or body leaves the current sections unchanged.
                        if (result == null || result.body() == null) {
                            return;
                        }
                        String code = result.body().getCode();
                        String message = result.body().getMessage();
                        // Only "00000" replaces the data. "11111" shows the update dialog with the
                        // server message, "66666" shows the wrong-tip dialog, and any other code
                        // shows the message as a bottom toast.
                        if (TextUtils.equals("00000", code)) {
                            String str = result.body().getData();
                            // The encrypted string is cached as received, so bindData decrypts the
                            // cached value and the fresh value the same way.
                            PrefsUtil.putString(getActivity(), "recommend_floder", str);
                            bindData(str);
                        } else if (TextUtils.equals("11111", code)) {
                            showUpdateDialog(message);
                        } else if (TextUtils.equals("66666", code)) {
                            showWrongTipDialog(message);
                        } else {
                            ToastUtil.showBottomToast(message);
                        }
                    }
                }
        );
    }

    /**
     * Does nothing for empty input or when parsing yields null, keeping whatever is on screen.
     */
    private void bindData(String data) {
        if (!TextUtils.isEmpty(data)) {
            String result = AesUtil.decrypt(AppConfig.key, data);
            VoiceFloderRecommendBean voiceFloderRecommendBean = JsonUtil.fromJson(result, VoiceFloderRecommendBean.class);
            if (voiceFloderRecommendBean != null) {
                String dayTitle = voiceFloderRecommendBean.getDayTitle();
                String weekTitle = voiceFloderRecommendBean.getWeekTitle();
                String totalTitle = voiceFloderRecommendBean.getTotalTitle();
                String originTitle = voiceFloderRecommendBean.getOriginTitle();
                String newTitle = voiceFloderRecommendBean.getNewTitle();

                List<VoiceFloderBean> dayFolderList = voiceFloderRecommendBean.getDayFolderList();
                List<VoiceFloderBean> weekFolderList = voiceFloderRecommendBean.getWeekFolderList();
                List<VoiceFloderBean> totalFolderList = voiceFloderRecommendBean.getTotalFolderList();
                List<VoiceFloderBean> originFolderList = voiceFloderRecommendBean.getOriginFolderList();
                List<VoiceFloderBean> newFolderList = voiceFloderRecommendBean.getNewFolderList();
                // A non-null, non-empty list shows the section, sets its title and replaces the
                // adapter's items. A null or empty list hides the header and grid but leaves the
                // adapter's old items in place. For example, a list of 6 folders fills 2 rows of
                // the 3-column grid.
                if (dayFolderList != null && !dayFolderList.isEmpty()) {
                    dayLayout.setVisibility(View.VISIBLE);
                    dayRecyclerView.setVisibility(View.VISIBLE);
                    dayTextView.setText(dayTitle);
                    dayAdapter.replaceItems(dayFolderList);
                } else {
                    dayLayout.setVisibility(View.GONE);
                    dayRecyclerView.setVisibility(View.GONE);
                }
                if (weekFolderList != null && !weekFolderList.isEmpty()) {
                    weekLayout.setVisibility(View.VISIBLE);
                    weekRecyclerView.setVisibility(View.VISIBLE);
                    weekTextView.setText(weekTitle);
                    weekAdapter.replaceItems(weekFolderList);
                } else {
                    weekLayout.setVisibility(View.GONE);
                    weekRecyclerView.setVisibility(View.GONE);
                }
                if (totalFolderList != null && !totalFolderList.isEmpty()) {
                    totalLayout.setVisibility(View.VISIBLE);
                    totalRecyclerView.setVisibility(View.VISIBLE);
                    totalTextView.setText(totalTitle);
                    totalAdapter.replaceItems(totalFolderList);
                } else {
                    totalLayout.setVisibility(View.GONE);
                    totalRecyclerView.setVisibility(View.GONE);
                }

                if (originFolderList != null && !originFolderList.isEmpty()) {
                    originLayout.setVisibility(View.VISIBLE);
                    originRecyclerView.setVisibility(View.VISIBLE);
                    originTextView.setText(originTitle);
                    originAdapter.replaceItems(originFolderList);
                } else {
                    originLayout.setVisibility(View.GONE);
                    originRecyclerView.setVisibility(View.GONE);
                }

                if (newFolderList != null && !newFolderList.isEmpty()) {
                    newLayout.setVisibility(View.VISIBLE);
                    newRecyclerView.setVisibility(View.VISIBLE);
                    newTextView.setText(newTitle);
                    newAdapter.replaceItems(newFolderList);
                } else {
                    newLayout.setVisibility(View.GONE);
                    newRecyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The dialog is made cancelable, so the user can dismiss it; the message is updated on each
     * call before showing.
     */
    private void showLoading(String message) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(message);
        if (loadingDialog != null) {
            // An exception thrown while showing the dialog is only printed, so a failed show does
            // not stop the request that follows.
            try {
                loadingDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Safe to call when the dialog was never created; every request callback and view teardown
     * path calls it.
     */
    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Starts a new request; the spinner is turned off in both onError and onSuccess.
     */
    @Override
    public void onRefresh() {
        requestData();
    }

    @Override
    public void onClick(View view) {
        // Each "more" link passes a type worked out from its own section's current header text
        // rather than a fixed value.
        switch (view.getId()){
            case R.id.ll_day_more:
                FloderMoreActivity.start(getActivity(),getMoreType(dayTextView));
                break;
            case R.id.ll_week_more:
                FloderMoreActivity.start(getActivity(),getMoreType(weekTextView));
                break;
            case R.id.ll_total_more:
            FloderMoreActivity.start(getActivity(),getMoreType(totalTextView));
            break;
            case R.id.ll_origin_more:
            FloderMoreActivity.start(getActivity(),getMoreType(originTextView));
            break;
            case R.id.ll_new_more:
            FloderMoreActivity.start(getActivity(),getMoreType(newTextView));
            break;
        }
    }

    /**
     * Matches the header text against five known titles. For example, "人气周榜" gives "week_more" and
     * "每日推荐" gives "day_more". Any other text, including a title the server changed or a header
     * never filled, falls back to "total_more", as does a null TextView.
     */
    private String getMoreType(TextView textView) {
        if (textView != null){
            String title = textView.getText().toString();
            if (TextUtils.equals(title,"人气周榜")){
                return "week_more";
            } else if (TextUtils.equals(title,"人气总榜")){
                return "total_more";
            } else if (TextUtils.equals(title,"原创榜单")){
                return "origin_more";
            } else if (TextUtils.equals(title,"最新推荐")){
                return "new_more";
            } else if (TextUtils.equals(title,"每日推荐")){
                return "day_more";
            }
        }
        return "total_more";
    }

    /**
     * Dismisses the loading dialog so it does not stay on screen after the view hierarchy is torn
     * down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        hideLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
