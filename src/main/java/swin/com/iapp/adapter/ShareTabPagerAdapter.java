/*
 * Creates the three tabs of the sharing area, one OnlineVoiceFragment each, and serves them by
 * position with their display titles.
 */
package swin.com.iapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import swin.com.iapp.base.BaseFragment;
import swin.com.iapp.filelist.OnlineVoiceFragment;

/**
 * 在线分享的适配器
 */
public class ShareTabPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    private List<BaseFragment> fragments = new ArrayList<>();

    public ShareTabPagerAdapter(FragmentManager fm) {
        super(fm);
        init();
    }

    public void init() {
        titles = new String[]{"最热","最新","微信"};
        // Parallel to titles: entry i is the key passed to the fragment shown under title i, so
        // both arrays need the same length and order.
        String[] labels = new String[]{"zui_re","zui_xin","we_chat"};
        for (int i=0; i<titles.length; i++) {
            fragments.add(OnlineVoiceFragment.newInstance(labels[i]));
        }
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
        // The count follows titles, so a title without a matching fragment would make getItem
        // fail.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
