/*
 * Tags an item as a movie, person, TV show or episode.
 */
package com.selmeza.themoviedatabase.views.utils;

import java.io.Serializable;

public enum ViewTypeEnum implements Serializable {
    MOVIE, PERSON, TV, EPISODE;
}
