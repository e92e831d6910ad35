/*
 * Search tab screen with a search entry that opens SearchActivity and a pager of child pages from
 * ShareTabPagerAdapter, tied to a sliding tab strip. getInstance hands out one shared fragment,
 * kept in a static field until that fragment is destroyed. onCreateView binds the views in
 * initViews before initViewPager uses them.
 */
package swin.com.iapp.filelist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;

import swin.com.iapp.R;
import swin.com.iapp.SearchActivity;
import swin.com.iapp.adapter.ShareTabPagerAdapter;
import swin.com.iapp.base.BaseFragment;
import swin.com.iapp.commonui.TitleBar;

/**
 *  search fragment
 */
public class SearchTabFragment extends BaseFragment implements View.OnClickListener {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private TextView searchView;
    private TitleBar titleBar;
    private LinearLayout searchLayout;
    /**
     * Shared instance returned by getInstance, created on the first call with an empty argument
     * bundle.
     */
    private static SearchTabFragment instance;
    private View rootView;

    public static SearchTabFragment getInstance() {
        if (instance == null) {
            instance = new SearchTabFragment();
            Bundle bundle = new Bundle();
            instance.setArguments(bundle);
        }
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_five,container,false);

        initViews();
        initViewPager();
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
        // Uses the child fragment manager so the pages belong to this fragment rather than to the
        // activity.
        ShareTabPagerAdapter shareTabPagerAdapter = new ShareTabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(shareTabPagerAdapter);
        // Keeps up to three pages on each side of the current one alive, so they are not recreated
        // on swipe.
        viewPager.setOffscreenPageLimit(3);
        // The tab strip reads its tabs from the pager's adapter, so this call comes after
        // setAdapter.
        tabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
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
    public void onDestroy() {
        super.onDestroy();
        // Clears the shared reference only if no newer instance has replaced it.
        if (instance == this) {
            instance = null;
        }
    }
}
