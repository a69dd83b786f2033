/*
 * Maps an elapsed time onto the first matching bucket, checked from the shortest to the longest,
 * and uses integer division for the counted forms.
 */
package com.PeldaBex.programmer.hellochatrandomchatapp.TimeAgo;

import java.util.Calendar;

/**
 * Says how long ago an epoch-millisecond time was, as the request and reply rows show it.
 */
public class getTimeAgo {

    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    /**
     * 86,400,000 ms, well within the long range.
     */
    private static final long DAY = 24 * HOUR;

    public static String getTimeAgo(long time) {
        // A time in the future gives a negative value, which falls into "just now".
        long ago = Calendar.getInstance().getTimeInMillis() - time;
        if (ago < MINUTE) {
            return "just now";
        } else if (ago < 2 * MINUTE) {
            return "a minute ago";
        } else if (ago < HOUR) {
            // Integer division rounds down. For example, 150,000 ms gives 150000 / 60000 = 2, so
            // "2 minutes ago"; 119,999 ms is still "a minute ago".
            return ago / MINUTE + " minutes ago";
        } else if (ago < 2 * HOUR) {
            return "an hour ago";
        } else if (ago < DAY) {
            return ago / HOUR + " hours ago";
        } else if (ago < 2 * DAY) {
            return "yesterday";
        }
        // Anything from two days up, for example 3.5 days rounds down to "3 days ago".
        return ago / DAY + " days ago";
    }
}
