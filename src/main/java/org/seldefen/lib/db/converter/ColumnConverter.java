/*
 * Maps a field type T to a column: it reads values from a Cursor or a string, converts them for
 * writing, and reports the column type.
 */
package org.seldefen.lib.db.converter;

import android.database.Cursor;

import org.seldefen.lib.db.sqlite.ColumnDbType;

public interface ColumnConverter<T> {

    public T getFieldValue(final Cursor cursor, int index);

    public T getFieldValue(final String fieldStringValue);

    public Object fieldValue2ColumnValue(final T fieldValue);

    public ColumnDbType getColumnDbType();
}
