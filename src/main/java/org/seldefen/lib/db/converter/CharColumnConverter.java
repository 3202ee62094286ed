/*
 * Stores a Character as its integer code in an INTEGER column and casts it back on read, with null
 * preserved in both directions.
 */
package org.seldefen.lib.db.converter;

import android.database.Cursor;
import android.text.TextUtils;

import org.seldefen.lib.db.sqlite.ColumnDbType;

public class CharColumnConverter implements ColumnConverter<Character> {

    @Override
    public Character getFieldValue(Cursor cursor, int index) {
        // The int is narrowed to a char, so a stored 65 reads back as 'A'.
        return cursor.isNull(index) ? null : (char) cursor.getInt(index);
    }

    @Override
    public Character getFieldValue(final String fieldStringValue) {
        if (TextUtils.isEmpty(fieldStringValue)) return null;
        // Only the first character is kept, so "abc" gives 'a'.
        return fieldStringValue.charAt(0);
    }

    @Override
    public Object fieldValue2ColumnValue(Character fieldValue) {
        return fieldValue == null ? null : (int) (fieldValue);
    }

    @Override
    public ColumnDbType getColumnDbType() {
        return ColumnDbType.INTEGER;
    }
}
