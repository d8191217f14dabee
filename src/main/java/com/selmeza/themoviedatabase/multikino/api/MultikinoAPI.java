/*
 * Builds request URLs for the cinema chain's repertoire and film media feeds. Repertoire URLs
 * carry the selected cinema id from the shared configuration and a date range that starts today.
 */
package com.selmeza.themoviedatabase.multikino.api;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class MultikinoAPI {

    public static final String LABEL_CINEMA_ID = "cinema_id";
    public static final String LABEL_DATE_FROM = "date_from";
    public static final String LABEL_DATE_TO = "date_to";

    private static final String LOG_TAG = "MultikinoAPI";
    private static final String MULTIKINO_BASE_URL = "https://apibeta.multikino.pl/xml/repertoire";
    private static final String MULTIKINO_MEDIA_URL = "https://apibeta.multikino.pl/xml/filmsxml";

    /**
     * Retrieves full repertoire
     *
     * @param dateTo yyyy-mm-dd
     * @return Request URL
     */
    public static String getRepertoire(String dateTo) {
        // This reads -1 when no cinema has been selected, and that value goes into the URL as it
        // is.
        int selectedCinema = MultikinoConfig.getInstance().getSelectedCinema();
        Date now = new GregorianCalendar().getTime();
        String dateFrom = new SimpleDateFormat("yyyy-MM-dd", Locale.forLanguageTag("pl")).format(now);

        return MULTIKINO_BASE_URL + "?" + LABEL_CINEMA_ID + "=" + selectedCinema +
                "&" + LABEL_DATE_FROM + "=" + dateFrom +
                "&" + LABEL_DATE_TO + "=" + dateTo;
    }

    /**
     * Retrieves full repertoire for the next seven days
     *
     * @return Request URL
     */
    public static String getRepertoire() {

        GregorianCalendar now = new GregorianCalendar();
        // The range ends seven days after now; the time of day is carried along and then dropped
        // by the year-month-day format.
        now.add(GregorianCalendar.DAY_OF_YEAR, 7);
        Date then = now.getTime();
        String dateTo = new SimpleDateFormat("yyyy-MM-dd", Locale.forLanguageTag("pl")).format(then);

        return getRepertoire(dateTo);
    }

    /**
     * Retrieves full multikino media
     *
     * @return Request URL
     */
    public static String getMedia() {
        // The configuration compares a response's request with this value to recognise media
        // responses, so it must stay a fixed string.
        return MULTIKINO_MEDIA_URL;
    }

}
