// Replacement for DBFlow's Where (DBFlow is not served): builds the SELECT with '?' parameters and
// maps the rows through the table adapter's loadFromCursor.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public final class Where<T> {
    private final From<T> from;
    private final OperatorGroup conditions = OperatorGroup.clause();
    private boolean hasCondition;
    private String orderBy;

    Where(From<T> from) {
        this.from = from;
    }

    /**
     * Package-private here, while DBFlow's Where exposes and() and or() publicly.
     */
    Where<T> and(SQLOperator condition) {
        conditions.and(condition);
        hasCondition = true;
        return this;
    }

    public Where<T> orderBy(OrderBy orderBy) {
        // A second call replaces the earlier ordering here, unlike DBFlow, which keeps each
        // OrderBy in turn.
        this.orderBy = orderBy.sql;
        return this;
    }

    private FlowCursor query(DatabaseWrapper wrapper, String limit) {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        StringBuilder sql = new StringBuilder("SELECT ").append(from.select.columns)
                .append(" FROM ").append(adapter.getTableName());
        List<String> args = new ArrayList<>();
        if (hasCondition) {
            sql.append(" WHERE ");
            conditions.appendConditionToQuery(sql, args);
        }
        if (orderBy != null) sql.append(" ORDER BY ").append(orderBy);
        if (limit != null) sql.append(" LIMIT ").append(limit);
        DatabaseWrapper db = wrapper != null ? wrapper : FlowManager.getWritableDatabaseForTable(from.table);
        return db.rawQuery(sql.toString(), args.toArray(new String[0]));
    }

    public List<T> queryList() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        List<T> list = new ArrayList<>();
        try (FlowCursor cursor = query(null, null)) {
            while (cursor.moveToNext()) {
                T model = adapter.newInstance();
                adapter.loadFromCursor(cursor, model);
                list.add(model);
            }
        }
        return list;
    }

    public T querySingle() {
        ModelAdapter<T> adapter = FlowManager.getModelAdapter(from.table);
        try (FlowCursor cursor = query(null, "1")) {
            if (!cursor.moveToFirst()) return null;
            T model = adapter.newInstance();
            adapter.loadFromCursor(cursor, model);
            return model;
        }
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        try (FlowCursor cursor = query(wrapper, null)) {
            return cursor.moveToFirst() && cursor.getLong(0) > 0;
        }
    }
}
