/*
 * Read-only getters for a person list row: id, poster, date, media type, title, role and name.
 */
package com.selmeza.themoviedatabase.model.interfaces;

public interface AdapterPersonRecyclerView {

    int getId();

    String getPosterPath();

    String getFirstAirDate();

    String getMediaType();

    String getMediaTitle();

    String getRoleOrJob();

    String getName();
}
