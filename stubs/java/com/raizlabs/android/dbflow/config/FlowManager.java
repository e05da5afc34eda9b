// Replacement for DBFlow's FlowManager (DBFlow is not served): finds each model's generated
// <Model>_Table adapter and the @Database named by its @Table, over android.database.sqlite.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.annotation.Database;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.HashMap;
import java.util.Map;

public final class FlowManager {
    private static Context context;
    private static final Map<Class<?>, DatabaseDefinition> databases = new HashMap<>();
    private static final Map<Class<?>, ModelAdapter<?>> adapters = new HashMap<>();

    public static synchronized void init(Context ctx) {
        context = ctx.getApplicationContext();
        for (DatabaseDefinition definition : databases.values()) definition.close();
        databases.clear();
        adapters.clear();
    }

    @SuppressWarnings("unchecked")
    public static synchronized <T> ModelAdapter<T> getModelAdapter(Class<T> modelClass) {
        ModelAdapter<T> adapter = (ModelAdapter<T>) adapters.get(modelClass);
        if (adapter == null) {
            if (context == null) throw new IllegalStateException("FlowManager.init was not called");
            Class<?> databaseClass = modelClass.getAnnotation(Table.class).database();
            DatabaseDefinition definition = databases.get(databaseClass);
            if (definition == null) {
                Database database = databaseClass.getAnnotation(Database.class);
                definition = new DatabaseDefinition(context, database.name(), database.version());
                databases.put(databaseClass, definition);
            }
            try {
                adapter = (ModelAdapter<T>) Class.forName(modelClass.getName() + "_Table")
                        .getConstructor(DatabaseDefinition.class).newInstance(definition);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No table adapter for " + modelClass, e);
            }
            // The table is created here on the first lookup of its adapter, unlike DBFlow, which
            // creates every table when it creates the database file.
            definition.getWritableDatabase().execSQL(adapter.getCreationQuery());
            adapters.put(modelClass, adapter);
        }
        return adapter;
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> modelClass) {
        return getModelAdapter(modelClass).getDatabaseDefinition().getWritableDatabase();
    }
}
