/*
 * Supplies the four main tabs of the home pager: titles and fragments are filled together in init,
 * so index i of titles names fragment i. getCount uses the titles array, so both lists must keep
 * the same length or getItem would fail for a missing fragment.
 */
package swin.com.iapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import swin.com.iapp.base.BaseFragment;
import swin.com.iapp.filelist.HomeFragment;
import swin.com.iapp.filelist.ProfileFragment;
import swin.com.iapp.filelist.SearchTabFragment;
import swin.com.iapp.filelist.VoiceFileFragment;

public class HomePagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private List<BaseFragment> fragments = new ArrayList<>();

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        init();
    }

    /**
     * Called from the constructor; calling it again would append four more fragments while the
     * title count stays four.
     */
    public void init() {
        titles = new String[]{"首页", "语音管理", "共享大厅", "更多"};
        fragments.add(HomeFragment.getInstance());
        fragments.add(VoiceFileFragment.getInstance());
        fragments.add(SearchTabFragment.getInstance());
        fragments.add(ProfileFragment.getInstance());
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    public BaseFragment getFragment(int position) {
        return fragments.get(position);
    }


    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
