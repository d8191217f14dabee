/*
 * Declares an empty support fragment with no layout or behaviour of its own.
 */
package com.selmeza.themoviedatabase.views.welcome;

import android.support.v4.app.Fragment;

public class FragmentWelcomeMultikino extends Fragment {

}
