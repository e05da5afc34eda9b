// Replacement for DBFlow's QueryBuilder (DBFlow is not served): quotes column names.
package com.raizlabs.android.dbflow.sql;

public final class QueryBuilder {
    public static String quoteIfNeeded(String name) {
        return name.startsWith("`") ? name : "`" + name + "`";
    }
}
