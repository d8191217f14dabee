package com.selmeza.themoviedatabase.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Tabbed pager of fragments. Pages keep the order of addFragment, and the title given with each
 * fragment is its tab label.
 */
public class AdapterFragment extends FragmentPagerAdapter {

    // Both lists grow together, so index i of mTitles is the label of page i.
    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public AdapterFragment(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Appends a page; call before the adapter is set on its ViewPager.
     */
    public void addFragment(Fragment fragment, String title) {
        mFragments.add(fragment);
        mTitles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles.get(position);
    }
}
