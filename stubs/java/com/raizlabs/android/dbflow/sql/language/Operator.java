// Replacement for DBFlow's Operator (DBFlow is not served): column = ? with its value as a parameter.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

/**
 * Only equality exists here, unlike DBFlow's Operator.
 */
public class Operator<T> implements SQLOperator {
    private final String column;
    private final T value;

    public Operator(String column, T value) {
        this.column = column;
        this.value = value;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<String> args) {
        query.append(column).append("=?");
        args.add(String.valueOf(value));
    }
}
