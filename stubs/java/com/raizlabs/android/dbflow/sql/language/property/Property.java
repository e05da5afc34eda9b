// Replacement for DBFlow's Property (DBFlow is not served): a typed column that builds conditions
// and orderings for queries.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.Operator;
import com.raizlabs.android.dbflow.sql.language.OrderBy;

/**
 * Only eq and desc here; DBFlow's Property has many more operators.
 */
public class Property<T> implements IProperty {
    private final Class<?> table;
    private final String name;

    public Property(Class<?> table, String name) {
        this.table = table;
        this.name = name;
    }

    @Override
    public String getName() {
        return QueryBuilder.quoteIfNeeded(name);
    }

    public Operator<T> eq(T value) {
        return new Operator<>(getName(), value);
    }

    public OrderBy desc() {
        return new OrderBy(getName() + " DESC");
    }
}
