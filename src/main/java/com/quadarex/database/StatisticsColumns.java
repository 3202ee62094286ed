/*
 * Holds the column name of the single-column statistics table that SqlLiteHelp creates.
 */
package com.quadarex.database;

public class StatisticsColumns {
    public static final String COL_TAG = "ALILIVE";
}
