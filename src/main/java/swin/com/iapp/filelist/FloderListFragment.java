/*
 * Shows a paged three-column grid of folders for one folder type, fetched from the server and
 * refreshed or extended through a pull-to-refresh layout. The type comes from the arguments set by
 * newInstance, and the first page loads lazily once the fragment is visible and its adapter is
 * still empty. onRefresh and onLoadMore set pageNumber and the refreshing flag before calling
 * loadFloders. The response callback reads that flag to decide whether to replace or append items
 * and which spinner to stop. A failed load more steps pageNumber back, so the next attempt asks
 * for the same page.
 */
package swin.com.iapp.filelist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.HashMap;
import java.util.List;

import swin.com.iapp.AppConfig;
import swin.com.iapp.FloderDetailActivity;
import swin.com.iapp.R;
import swin.com.iapp.adapter.FullyGridLayoutManager;
import swin.com.iapp.adapter.VoiceFolderAdapter2;
import swin.com.iapp.base.BaseFragment;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.bean.VoiceFloderBean;
import swin.com.iapp.commonui.LoadingDialog;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;
import swin.com.iapp.util.ToastUtil;

public class FloderListFragment extends BaseFragment implements com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener {

    /**
     * Empty until onCreateView reads the argument; while it is empty, setUserVisibleHint starts no
     * load.
     */
    private String floderType = "";
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private VoiceFolderAdapter2 adapter;
    /**
     * Holds the fragment most recently built by newInstance; onDestroy clears it only if it still
     * points at the fragment being destroyed.
     */
    private static FloderListFragment instance;
    private View rootView;
    /**
     * Page last requested: reset to 1 on refresh, raised by one on load more, and lowered again
     * when that load fails, e.g. 3 becomes 4 on load more and goes back to 3 on error.
     */
    private int pageNumber = 1;
    /**
     * True for a first-page load and false for load more; the callback uses it to pick
     * replaceItems with finishRefresh or appendItems with finishLoadMore.
     */
    private boolean refreshing = true;
    private LoadingDialog loadingDialog;

    public static  FloderListFragment newInstance(String type) {
         instance = new FloderListFragment();
        Bundle args = new Bundle();
        args.putString("floderType", type);
        instance.setArguments(args);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_floder,container,false);
        // newInstance stores the folder type under this key.
        floderType = (String) getArguments().get("floderType");

        initRefreshLayout();

        initRecyclerView();
        // Replays the current visibility now that the adapter exists, because a hint delivered
        // before onCreateView found adapter null and loaded nothing.
        setUserVisibleHint(getUserVisibleHint());
        return rootView;
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //此处进行需要懒加载的操作
            if(!TextUtils.isEmpty(floderType) && adapter != null && adapter.getItems().isEmpty()){
                // Reached only when the type is known, the adapter exists and it holds no items,
                // so a tab that already shows folders is not reloaded on each visit.
                showLoading("加载中...");
                refreshing = true;
                loadFloders(1);
            } else {
                // Every other visible case, and every hidden case, closes a dialog that may still
                // be showing.
                hideLoading();
            }

        } else {
            hideLoading();
        }
    }

    private void initRefreshLayout(){
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        recyclerView  = rootView.findViewById(R.id.recyclerview);
        refreshLayout.setOnRefreshLoadMoreListener(this);
    }

    private void initRecyclerView(){
        // Three columns, scrolling vertically.
        FullyGridLayoutManager glm = new FullyGridLayoutManager(getActivity(),3,RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(glm);
        recyclerView.setItemAnimator(new android.support.v7.widget.DefaultItemAnimator());
        adapter = new VoiceFolderAdapter2(getActivity());
        recyclerView.setAdapter(adapter);
        adapter.setListener(new VoiceFolderAdapter2.OnFolderClickListener() {
            @Override
            public void onFolderClick(VoiceFloderBean floderBean) {
                // Opens the folder detail only when checkLogin passes for the host activity.
                if(checkLogin(getActivity()))
                    FloderDetailActivity.start(getActivity(),floderBean,false);
            }
        });
    }

    /**
     *  load floders
     */
    private void loadFloders(final int page){
        // The shared request params plus the folder type are serialised to JSON and AES-encrypted
        // with AppConfig.AES_KEY into the single key field; the page number is sent unencrypted
        // beside it.
        HashMap<String,Object> params_map = new HashMap<>();
        params_map.putAll(getRequestParams());
        params_map.put("floderType",floderType);
        HttpParams params = new HttpParams();
        String encrypt = AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(params_map));
        params.put("key",encrypt);
        params.put("page",page);
        // Tagged with this fragment so the request can be found or cancelled through OkGo by that
        // tag.
        OkGo.<BaseResultEntity<String>>post("https://app.server.example/voice/v1/getFloder").tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity<String>>(this) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BaseResultEntity<String>> response) {
                        // Dismissed first, so the dialog also closes when the early return below
                        // skips the rest.
                        hideLoading();
                        if(response == null || response.body() == null)
                            return;
                        String code = response.body().getCode();
                        String msg = response.body().getMessage();
                        // Code 00000 is the success branch; its data is an encrypted string,
                        // decrypted with the same key and parsed as a list of VoiceFloderBean.
                        if(TextUtils.equals("00000",code)){
                            String data = response.body().getData();
                            if(!TextUtils.isEmpty(data)){
                                String floderStr = AesUtil.decrypt(AppConfig.AES_KEY, data);
                                List<VoiceFloderBean> floders = JsonUtil.fromJsonList(floderStr,VoiceFloderBean.class);
                                // A refresh replaces the grid and a load more appends, e.g. page 2
                                // adds its folders after those of page 1.
                                if(refreshing){
                                    adapter.replaceItems(floders);
                                    refreshLayout.finishRefresh();
                                } else {
                                    adapter.appendItems(floders);
                                    refreshLayout.finishLoadMore();
                                }
                            } else if(refreshing){
                                // An empty data string leaves the list unchanged and only stops
                                // the active spinner.
                                refreshLayout.finishRefresh();
                            } else {
                                refreshLayout.finishLoadMore();
                            }
                        }else if(TextUtils.equals("11111",code)){
                            // Code 11111 stops the spinner, gives back the page on load more, then
                            // passes the server message to showUpdateDialog.
                            if(refreshing){
                                refreshLayout.finishRefresh();
                            } else {
                                pageNumber -=1;
                                refreshLayout.finishLoadMore();
                            }
                            showUpdateDialog(msg);
                        } else if(TextUtils.equals("66666",code)){
                            // Code 66666 undoes the same state, then passes the message to
                            // showWrongTipDialog.
                            if(refreshing){
                                refreshLayout.finishRefresh();
                            } else {
                                pageNumber -=1;
                                refreshLayout.finishLoadMore();
                            }
                            showWrongTipDialog(msg);
                        } else {
                            // Any other code undoes the same state and shows the server message as
                            // a bottom toast.
                            if(refreshing){
                                refreshLayout.finishRefresh();
                            } else {
                                pageNumber -=1;
                                refreshLayout.finishLoadMore();
                            }
                            ToastUtil.showBottomToast(msg);
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<BaseResultEntity<String>> response) {
                        hideLoading();
                        // A failed request undoes the same state as the error codes but shows no
                        // message.
                        if(refreshing){
                            refreshLayout.finishRefresh();
                        } else {
                            pageNumber -=1;
                            refreshLayout.finishLoadMore();
                        }
                    }
                });
    }



    /**
     * The dialog is created once as cancelable and reused, and only its message changes; an
     * exception thrown by show is printed rather than propagated.
     */
    private void showLoading(String msg){
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCancelable(true);
        }
        loadingDialog.setMessage(msg);
        if(loadingDialog != null){
            try{
                loadingDialog.show();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing before the first showLoading, since the dialog is only created there.
     */
    private void hideLoading(){
        if(loadingDialog != null)
            loadingDialog.dismiss();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
        // Advances before the request; the callback lowers it again if this page fails.
        pageNumber +=1;
        refreshing = false;
        loadFloders(pageNumber);
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshlayout) {
        // Restarts at the first page and marks the load as a refresh, so the results replace the
        // list.
        pageNumber = 1;
        refreshing = true;
        loadFloders(pageNumber);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog along with the view.
        hideLoading();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static reference only if no newer instance has replaced it.
        if (instance == this) {
            instance = null;
        }
    }
}
