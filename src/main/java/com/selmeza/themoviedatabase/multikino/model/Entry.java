package com.selmeza.themoviedatabase.multikino.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to represent one possible entry in the "Buy ticket" dialog.
 * <p>
 * Entry is defined by the date ( yyyy-MM-dd ) and a list of available hour
 * options provided as a list of Strings in format of 'HH:mm'.
 *
 */
public class Entry {
    private String mDate;
    private List<String> mHours;

    // Used to store the corresponding direct links to buy a ticket,
    // kept at the same positions as mHours.
    private List<String> mDirectLinks;

    /**
     * An entry always starts with one hour, so its two lists are never empty and always have the
     * same length.
     */
    public Entry(String date, String hour, String directLink) {
        mDate = date;
        mHours = new ArrayList<>();
        mDirectLinks = new ArrayList<>();
        mDirectLinks.add(directLink);
        mHours.add(hour);
    }

    public String getDate() {
        return mDate;
    }

    /**
     * The hour and its link are appended together so that index i of mHours still matches index i
     * of mDirectLinks.
     */
    public void addHour(String hour, String directLink) {
        mHours.add(hour);
        mDirectLinks.add(directLink);
    }

    /**
     * A repeated hour collapses to one key, and the last link for it wins. HashMap iteration order
     * is unspecified, so callers must not rely on the hours coming back in insertion order.
     */
    public Map<String, String> getHoursAndLinks() {
        Map<String, String> result = new HashMap<>();
        for (int i = 0; i < mHours.size(); i++) {
            result.put(mHours.get(i), mDirectLinks.get(i));
        }
        return result;
    }

    public List<String> getmHours() {
        return mHours;
    }

    public List<String> getmDirectLinks() {
        return mDirectLinks;
    }
}
