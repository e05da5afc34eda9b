// Replacement for DBFlow's FlowCursor (DBFlow is not served): a Cursor read by column name.
package com.raizlabs.android.dbflow.structure.database;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class FlowCursor extends CursorWrapper {
    public FlowCursor(Cursor cursor) {
        super(cursor);
    }

    public int getIntOrDefault(String column) {
        int index = getColumnIndex(column);
        return index < 0 || isNull(index) ? 0 : getInt(index);
    }

    public long getLongOrDefault(String column) {
        int index = getColumnIndex(column);
        return index < 0 || isNull(index) ? 0L : getLong(index);
    }
}
