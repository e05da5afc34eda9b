// Replacement for DBFlow's SQLOperator (DBFlow is not served): a WHERE condition with its values.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    /** Appends this condition, with '?' for each value, and adds the values to args. */
    void appendConditionToQuery(StringBuilder query, List<String> args);
}
