package com.selmeza.themoviedatabase.views.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of the welcome pages. getItem returns the very instances added, because ViewWelcome keeps
 * references to some of them and calls them directly.
 */
public class AdapterWelcome extends FragmentPagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();

    public AdapterWelcome(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Appends a page; the order of calls is the page order.
     */
    public void addFragment(Fragment fragment) {
        mFragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
