package com.selmeza.themoviedatabase.model.interfaces;

import android.graphics.drawable.Drawable;
import android.util.Pair;

/**
 * Contract for entities shown in lists; getId and getPopularity return boxed types, so
 * implementations may return null.
 */
public interface DisplayableOnList {

    /**
     * @return Object instance type as a string
     */
    String getObjectType();

    /**
     * @return Display title for a list item's label
     */
    String getLabelTitle();

    /**
     * @return Display description for list item
     */
    String getLabelDescription();

    /**
     * @return Database entity ID
     */
    Integer getId();

    /**
     * @return Popularity property
     */
    Double getPopularity();

    /**
     * @return Pair holding the thumbnail image URL and size
     */
    Pair<String, String> getImageThumbnailURLAndSize();

    /**
     * @return Drawable object containing type icon
     */
    Drawable getTypeIcon();
}
