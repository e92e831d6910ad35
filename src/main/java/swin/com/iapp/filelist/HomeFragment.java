/*
 * Home screen with a search entry, a rotating image banner and a tabbed pager of child fragments
 * supplied by LabelPagerAdapter. onCreateView binds the views, ties the pager to the sliding tab
 * strip, and starts the banner with one built-in image. It then asks the server for the banner
 * list, which replaces that image on success. getInstance keeps one shared fragment in a static
 * field until it is destroyed. banner is nulled along with the view, so a late response has
 * nothing to update.
 */
package swin.com.iapp.filelist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import swin.com.iapp.AppConfig;
import swin.com.iapp.R;
import swin.com.iapp.SearchActivity;
import swin.com.iapp.adapter.GlideImageLoader;
import swin.com.iapp.adapter.LabelPagerAdapter;
import swin.com.iapp.base.BaseFragment;
import swin.com.iapp.bean.BannerBean;
import swin.com.iapp.bean.BaseResultEntity;
import swin.com.iapp.commonui.TitleBar;
import swin.com.iapp.http.JsonCallback;
import swin.com.iapp.util.AesUtil;
import swin.com.iapp.util.JsonUtil;

/**
 *  home fragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private TextView searchView;
    private TitleBar titleBar;
    private LinearLayout searchLayout;
    /**
     * Shared instance returned by getInstance, created on the first call with an empty argument
     * bundle.
     */
    private static HomeFragment instance;
    private View rootView;
    /**
     * Null after onDestroyView; the banner callback checks it before updating.
     */
    private Banner banner;

    public static HomeFragment getInstance() {
        if (instance == null) {
            instance = new HomeFragment();
            Bundle bundle = new Bundle();
            instance.setArguments(bundle);
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_one,container,false);

        initViews();
        initViewPager();
        //banner
        initBanner();
        // Runs after initBanner, so the default image shows until the server list arrives.
        loadBanners();
        return rootView;
    }

    private void initViews() {
        tabLayout = rootView.findViewById(R.id.tab);
        viewPager = rootView.findViewById(R.id.vp_floder_page);
        searchView = rootView.findViewById(R.id.tv_search);
        titleBar = rootView.findViewById(R.id.title_bar);
        searchLayout = rootView.findViewById(R.id.ll_search);

        searchView.setOnClickListener(this);
    }

    public void initViewPager(){
        // Uses the child fragment manager so the tab pages belong to this fragment rather than to
        // the activity.
        LabelPagerAdapter labelPagerAdapter = new LabelPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(labelPagerAdapter);
        // Keeps up to ten pages on each side of the current one alive, so switching tabs does not
        // recreate them and each page keeps its loaded list.
        viewPager.setOffscreenPageLimit(10);
        // The tab strip builds its tabs from the pager's adapter, so this call comes after
        // setAdapter.
        tabLayout.setViewPager(viewPager);

        //pager的滑动事件
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
            }
        });
    }

    private void initBanner() {
        //banner
        List<BannerBean> bannerBeans = new ArrayList<>();
        // Single default banner shown until loadBanners succeeds.
        BannerBean defaultBanner = new BannerBean("http://m.qpic.cn/psc?/V522cepG3ukbAF3nwEHk3flTLC0kQnZp/45NBuzDIW489QBoVep5mceArqTQxify9u2k2MEisn8FCtfnVPugIQPG7HdYgt0JIHhn7JTI.pfC5DhYGyGN.PpP*wOXq6cUZDXXAIB9gA5A!/b&bo=gAdeAQAAAAADJ9o!&rf=viewer_4","1");
        bannerBeans.add(defaultBanner);
        banner = rootView.findViewById(R.id.banner);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片资源
        banner.update(bannerBeans);
        // Six seconds between slides; the value is in milliseconds.
        banner.setDelayTime(6000);
        banner.start();
    }

    /**
     *  load banner
     */
    private void loadBanners(){
        // Only the shared request params, JSON-encoded and AES-encrypted into the key field;
        // unlike the folder list, no page is sent.
        HashMap<String,Object> params_map = new HashMap<>();
        params_map.putAll(getRequestParams());
        HttpParams params = new HttpParams();
        String encrypt = AesUtil.encrypt(AppConfig.AES_KEY, JsonUtil.toJson(params_map));
        params.put("key",encrypt);
        OkGo.<BaseResultEntity<List<BannerBean>>>post("https://app.server.example/user/v1/getBannerList").tag(this)
                .params(params)
                .execute(new JsonCallback<BaseResultEntity<List<BannerBean>>>(getActivity()) {
                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<BaseResultEntity<List<BannerBean>>> response) {
                        if(response == null || response.body() == null)
                            return;
                        String code = response.body().getCode();
                        // Only code 00000 updates the banner; any other code and any error leave
                        // the current images in place.
                        if(TextUtils.equals("00000",code)){
                            List<BannerBean> banners = response.body().getData();
                            // The view may be gone when the response arrives, and onDestroyView
                            // sets banner to null for that case.
                            if(banner != null){
                                banner.update(banners);
                            }
                        }
                    }

                    @Override
                    public void onError(com.lzy.okgo.model.Response<BaseResultEntity<List<BannerBean>>> response) {
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Only the search text view opens the search screen.
        if(view.getId() == R.id.tv_search){
            SearchActivity.start(getActivity());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released with the view; a later onCreateView looks up a new banner.
        banner = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if no newer instance has replaced it.
        if (instance == this) {
            instance = null;
        }
    }
}
