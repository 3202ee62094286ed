/*
 * Only INTEGER is defined here; the enum has no fields or methods.
 */
package org.seldefen.lib.db.sqlite;

/**
 * SQLite column types of the column converters; the name is the SQL type name.
 */
public enum ColumnDbType {

    INTEGER
}
