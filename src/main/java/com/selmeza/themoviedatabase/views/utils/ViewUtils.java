/*
 * Small static helpers for views: they color a score ring by rating, convert dp to pixels and
 * return to the home screen.
 */
package com.selmeza.themoviedatabase.views.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;

import com.ambiguous1991.circularscoreview.CircularScoreView;
import com.selmeza.themoviedatabase.views.ViewHome;

public class ViewUtils{
    /**
     * Ratings of 3.5 or less are low, ratings above 3.5 up to 7.0 are medium, and anything above
     * is high. For example, 7.0 is medium and 7.01 is high. NaN fails both tests and ends up high.
     */
    public static void determineColor(CircularScoreView view, double rating){
        if(rating <= 3.5){
            view.setColorLow();
        } else if (rating > 3.5 && rating <= 7.0){
            view.setColorMedium();
        } else {
            view.setColorHigh();
        }
    }

    /**
     * Scales by screen density: 16 dp at density 2.0 gives 32 px.
     */
    public static float applyDimensionDP(float dip, Resources resources){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                                         dip,
                                         resources.getDisplayMetrics());
    }

    /**
     * CLEAR_TOP reuses an existing home activity and closes everything above it, then the current
     * activity is finished as well.
     */
    public static void goToTop(Activity mActivity){
        Intent openMainActivity = new Intent(mActivity, ViewHome.class);
        openMainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mActivity.startActivity(openMainActivity);
        mActivity.finish();
    }
}
