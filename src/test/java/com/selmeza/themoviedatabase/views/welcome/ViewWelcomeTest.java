package com.selmeza.themoviedatabase.views.welcome;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.selmeza.themoviedatabase.AppTestBase;
import com.selmeza.themoviedatabase.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ViewWelcomeTest extends AppTestBase {

    @Test
    public void firstLaunchShowsTheWelcomePagersFirstPage() throws Exception {
        Activity activity = startLauncher();

        assertTrue(activity instanceof ViewWelcome);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        assertTrue(((AdapterWelcome) pager.getAdapter()).getItem(0) instanceof FragmentWelcomeHome);
        assertTrue(((FragmentWelcomeHome) ((AdapterWelcome) pager.getAdapter()).getItem(0)).isResumed());
    }
}
