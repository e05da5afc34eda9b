// Replacement for DBFlow's From (DBFlow is not served).
package com.raizlabs.android.dbflow.sql.language;

public final class From<T> {
    final Select select;
    final Class<T> table;

    From(Select select, Class<T> table) {
        this.select = select;
        this.table = table;
    }

    public Where<T> where(SQLOperator condition) {
        return new Where<>(this).and(condition);
    }

    public Where<T> orderBy(OrderBy orderBy) {
        return new Where<>(this).orderBy(orderBy);
    }
}
