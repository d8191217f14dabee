package com.selmeza.themoviedatabase.views.welcome;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.selmeza.themoviedatabase.views.adapters.AdapterFragment;

/**
 * Pager of the welcome pages, which have no titles. getItem returns the very instances added, because
 * ViewWelcome keeps references to some of them and calls them directly.
 */
public class AdapterWelcome extends AdapterFragment {

    public AdapterWelcome(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    /**
     * Appends a page; the order of calls is the page order.
     */
    public void addFragment(Fragment fragment) {
        addFragment(fragment, null);
    }
}
