/*
 * Lets the user pick a theme colour on the welcome pager with a NumberPicker, previewing it by
 * fading the page background. The picker shows the theme label array. Its positions also index the
 * theme value array and the five-entry colors array, so all three must stay in the same order. On
 * each resume and on each picker change, selectColor writes the chosen value to the default shared
 * preferences under the theme key and animates the background from its current colour to the
 * chosen one.
 */
package com.selmeza.themoviedatabase.views.welcome;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.selmeza.themoviedatabase.R;

import java.util.Arrays;

public class FragmentWelcomeTheme extends Fragment implements NumberPicker.OnValueChangeListener {

    private final String LOG_TAG =  getClass().getSimpleName();

    private NumberPicker picker;
    private View view;
    /**
     * Filled in onCreateView; entry i is the colour for picker position i.
     */
    private int[] colors;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_welcome_theme,container,false);

        picker=view.findViewById(R.id.number_picker);
        //initialize the picker
        String[] labels=getResources().getStringArray(R.array.settings_array_theme_labels);
        picker.setDisplayedValues(labels);
        // Positions run from 0 to labels.length-1, matching the indexes used into the value and
        // colour arrays.
        picker.setMaxValue(labels.length-1);
        picker.setMinValue(0);
        picker.setOnValueChangedListener(this);

        //default colors
        colors=new int[]{
                getResources().getColor(R.color.colorPrimaryGreen),
                getResources().getColor(R.color.colorPrimaryBlue),
                getResources().getColor(R.color.colorPrimaryMagenta),
                getResources().getColor(R.color.colorPrimaryPurple),
                getResources().getColor(R.color.colorPrimaryBlack)};

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume so the picker and background follow the saved preference.
        loadPosition();
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal){
        String[] values=picker.getDisplayedValues();
        // oldVal and newVal are positions, so they index the displayed labels directly.
        Log.d(LOG_TAG,"Value changed from "+values[oldVal]+" to "+values[newVal]);

        // The cast requires the layout root's background to be a plain colour;
        // updateBackgroundColor keeps it one by only ever setting colours.
        int color= ((ColorDrawable) view.getBackground()).getColor();
        Log.d(LOG_TAG,"Current background color is "+color);
        selectColor(color, newVal);

    }

    private void loadPosition(){
        //get the selected value from the shared preferences
        SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to the green value when no theme has been saved yet.
        String selection=sharedPreferences.getString(getString(R.string.settings_key_theme),getString(R.string.settings_values_theme_keys_green));
        String[] values=getResources().getStringArray(R.array.settings_array_theme_values);
        // The saved value maps to its picker position by its index in the value array, e.g. the
        // second value gives position 1.
        int position=Arrays.asList(values).indexOf(selection);
        picker.setValue(position);

        //load the correct theme
        int color= ((ColorDrawable) view.getBackground()).getColor();
        // Also writes the same value back to preferences, then fades from the current background
        // to the saved colour.
        selectColor(color,position);
    }


    private void selectColor(int from, int position){

        String[] values=getResources().getStringArray(R.array.settings_array_theme_values);
        String key=getResources().getString(R.string.settings_key_theme);

        SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putString(key,values[position]);
        // apply writes in the background, so the UI thread does not wait on disk.
        editor.apply();

        updateBackgroundColor(from,colors[position]);
    }

    private void updateBackgroundColor(int from, int to){
        // ArgbEvaluator blends each channel separately, so halfway through the 500 ms the colour
        // is the channel-wise midpoint of from and to.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), from,to);
        colorAnimation.setDuration(500);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame sets a plain colour, which keeps the ColorDrawable casts in
                // onValueChange and loadPosition valid.
                view.setBackgroundColor((int)animation.getAnimatedValue());
            }
        });
        colorAnimation.start();
    }
}
