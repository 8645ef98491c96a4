package com.pelmebex.core.database;

import android.net.Uri;

/**
 * Contract of the content provider in which the app's first versions kept the saved double ball
 * numbers (table ssqes: _id, time, red, blue); MyNumsDbManager imports from it after an upgrade.
 */
public final class DoubleBallContract {

    public static final String AUTHORITY = "com.pelmebex.doubleball.provider";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    public static final class SsqesContract {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("ssqes").build();
    }
}
