/*
 * Callback that receives the HttpResult once a DataLoader load finishes.
 */
package com.selmeza.themoviedatabase.views.interfaces;

import com.selmeza.themoviedatabase.objects.HttpResult;

public interface DataLoaderListener {
    void notifyDataLoadingComplete(HttpResult result);
}
