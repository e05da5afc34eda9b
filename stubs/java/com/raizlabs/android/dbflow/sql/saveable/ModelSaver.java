// Replacement for DBFlow's ModelSaver (DBFlow is not served): updates a stored row, else inserts it.
package com.raizlabs.android.dbflow.sql.saveable;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

public class ModelSaver<T> {
    public boolean save(ModelAdapter<T> adapter, T model, DatabaseWrapper wrapper) {
        if (adapter.exists(model, wrapper)) {
            DatabaseStatement statement = wrapper.compileStatement(adapter.getUpdateStatementQuery());
            try {
                adapter.bindToUpdateStatement(statement, model);
                // A zero update count returns false here; DBFlow's save falls back to an insert
                // then.
                return statement.executeUpdateDelete() > 0;
            } finally {
                statement.close();
            }
        }
        return insert(adapter, model, wrapper) > 0;
    }

    protected long insert(ModelAdapter<T> adapter, T model, DatabaseWrapper wrapper) {
        DatabaseStatement statement = wrapper.compileStatement(adapter.getCompiledStatementQuery());
        try {
            adapter.bindToStatement(statement, model);
            return statement.executeInsert();
        } finally {
            statement.close();
        }
    }
}
