/*
 * Builds one pager tab per label from LabelTypes: the first label gets a RecommendFloderFragment,
 * every later label a FloderListFragment, each created with its label id. Titles come from the
 * label names and the page count equals the label list size, so fragments and labels line up by
 * index.
 */
package swin.com.iapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import swin.com.iapp.base.BaseFragment;
import swin.com.iapp.bean.LabelTypeBean;
import swin.com.iapp.filelist.FloderListFragment;
import swin.com.iapp.filelist.RecommendFloderFragment;
import swin.com.iapp.util.LabelTypes;

public class LabelPagerAdapter extends FragmentPagerAdapter {
    private List<LabelTypeBean> labels;
    private List<BaseFragment> fragments = new ArrayList<>();

    public LabelPagerAdapter(FragmentManager fm) {
        super(fm);
        init();
    }

    private void init() {
        labels = LabelTypes.getLabelTypes();
        for (int i = 0; i < labels.size(); i++) {
            // An empty label list yields no pages; a single label yields only the recommendation
            // page.
            if (i == 0) {
                fragments.add(RecommendFloderFragment.newInstance(labels.get(i).getLabelId()));
            } else {
                fragments.add(FloderListFragment.newInstance(labels.get(i).getLabelId()));
            }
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
        return labels.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return labels.get(position).getLabelName();
    }
}
