// Replacement for DBFlow's OrderBy (DBFlow is not served).
package com.raizlabs.android.dbflow.sql.language;

public final class OrderBy {
    final String sql;

    public OrderBy(String sql) {
        this.sql = sql;
    }
}
