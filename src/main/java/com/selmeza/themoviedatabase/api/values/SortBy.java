/*
 * Sort-order strings, each a field name followed by .asc or .desc. For example, popularity.desc
 * orders by popularity from highest to lowest. Each field has an ascending and a descending
 * constant, with the ascending one first.
 */
package com.selmeza.themoviedatabase.api.values;

/**
 * Sort by values
 */
public class SortBy {

    public static String ORIGINAL_TITLE_ASCENDING = "original_title.asc";

    public static String ORIGINAL_TITLE_DESCENDING = "original_title.desc";

    public static String POPULARITY_ASCENDING = "popularity.asc";

    public static String POPULARITY_DESCENDING = "popularity.desc";

    public static String RELEASE_DATE_ASCENDING = "release_date.asc";

    public static String RELEASE_DATE_DESCENDING = "release_date.desc";

    /**
     * The RAVENUE pair holds the values revenue.asc and revenue.desc.
     */
    public static String RAVENUE_ASCENDING = "revenue.asc";

    public static String RAVENUE_DESCENDING = "revenue.desc";

    public static String PRIMARY_RELEASE_DATE_ASCENDING = "primary_release_date.asc";

    public static String PRIMARY_RELEASE_DATE_DESCENDING = "primary_release_date.desc";

    public static String VOTE_AVERAGE_ASCENDING = "vote_average.asc";

    public static String VOTE_AVERAGE_DESCENDING = "vote_average.desc";

    public static String VOTE_COUNT_ASCENDING = "vote_count.asc";

    public static String VOTE_COUNT_DESCENDING = "vote_count.desc";
}
