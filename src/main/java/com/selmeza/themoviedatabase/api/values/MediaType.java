/*
 * String constants for media type keys and for the values movie, tv and episode; the private
 * constructor stops anyone creating instances.
 */
package com.selmeza.themoviedatabase.api.values;

/**
 * Media types
 */
public class MediaType {

    public final static String MEDIA_TYPE = "media.type";

    public final static String MEDIA_TYPE_ID = "media.type.id";

    public final static String MEDIA_TYPE_MOVIE = "movie";

    public final static String MEDIA_TYPE_TV = "tv";

    public final static String MEDIA_TYPE_EPISODE = "episode";

    private MediaType(){}
}
