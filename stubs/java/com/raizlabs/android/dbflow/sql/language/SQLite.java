// Replacement for DBFlow's SQLite query entry (DBFlow is not served).
package com.raizlabs.android.dbflow.sql.language;

public final class SQLite {
    /**
     * Takes no columns; always selects *.
     */
    public static Select select() {
        return new Select("*");
    }

    public static Select selectCountOf() {
        return new Select("COUNT(*)");
    }
}
