// Replacement for DBFlow's IProperty (DBFlow is not served): a table column.
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
    String getName();
}
