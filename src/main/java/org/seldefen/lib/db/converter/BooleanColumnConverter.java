/*
 * Maps a Boolean field to an INTEGER column, with true stored as 1 and false as 0, and null passed
 * through in both directions.
 */
package org.seldefen.lib.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import org.seldefen.lib.db.sqlite.ColumnDbType;

public class BooleanColumnConverter implements ColumnConverter<Boolean> {

    @Override
    public Boolean getFieldValue(Cursor cursor, int index) {
        // Any stored value other than 1, such as 2, reads back as false, while SQL NULL stays
        // null.
        return cursor.isNull(index) ? null : cursor.getInt(index) == 1;
    }

    @Override
    public Boolean getFieldValue(final String fieldStringValue) {
        if (TextUtils.isEmpty(fieldStringValue)) return null;
        // A one-character string is treated as a digit flag, so "0" or "t" gives false; longer
        // strings go through Boolean.valueOf, so "TRUE" gives true.
        return fieldStringValue.length() == 1 ? "1".equals(fieldStringValue)
                : Boolean.valueOf(fieldStringValue);
    }

    @Override
    public Object fieldValue2ColumnValue(Boolean fieldValue) {
        return fieldValue == null ? null : (fieldValue ? 1 : 0);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
