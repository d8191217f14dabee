/*
 * Shows a static welcome page, and its view is only the inflated welcome home layout, with no
 * state or listeners.
 */
package com.selmeza.themoviedatabase.views.welcome;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmeza.themoviedatabase.R;

public class FragmentWelcomeHome extends Fragment {

    public FragmentWelcomeHome() {
        // Required empty public constructor
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the view itself.
        return inflater.inflate(R.layout.fragment_welcome_home, container, false);
    }
}
