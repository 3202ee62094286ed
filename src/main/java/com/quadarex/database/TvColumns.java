/*
 * Defines the column names shared by the tvs and urls tables. SqlLiteHelp builds its insert and
 * delete statements from these names, so each one must match the CREATE TABLE text there.
 */
package com.quadarex.database;

public class TvColumns {
    public static final String COL_ID = "_id";
    public static final String COL_URL = "url";
    public static final String COL_NID = "numid";
    public static final String COL_SRC = "src";
    public static final String COL_EPG = "epg";
    public static final String COL_ICON = "icon";
    public static final String COL_NAME = "name";
    public static final String COL_CID = "cid";
    public static final String COL_TN = "tn";
    public static final String COL_TYPE = "type";
    public static final String COL_TVID = "tvid";
}
