package com.selmeza.themoviedatabase.views.interfaces;

import android.view.View;

/**
 * Interface that is used to pass OnClick event from View to Activity in RecyclerView
 */
public interface RecyclerViewItemListener {
    /**
     * Receives the clicked view and its position in the list.
     */
    void onClick(View view, int position);
}
