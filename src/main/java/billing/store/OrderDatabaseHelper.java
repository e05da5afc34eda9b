/*
 * Keeps one SQLite database with a single order table, where each row follows one purchase through
 * consume, acknowledge, verify and delivery status flags. The static getter saves the application
 * context on its first call and then returns one lazily built helper, so the context must be saved
 * before the holder class is first touched. Creation and upgrade run the same CREATE statement,
 * but an upgrade drops the table first, so any version change throws away all stored rows.
 */
package billing.store;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class OrderDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "yifan_googleiap_v";
    private static final int DATABASE_VERSION = 1;

    /**
     * Set from the first caller's context and read once when InstanceHolder initializes; later
     * calls never replace it.
     */
    private static Context appContext;

    private OrderDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static OrderDatabaseHelper getInstance(Context context) {
        if (appContext == null) {
            // The application context outlives any activity passed in, so the singleton holds no
            // activity.
            appContext = context.getApplicationContext();
        }
        // The holder class initializes on its first access, after appContext has been assigned,
        // and the JVM runs that initialization only once.
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            db.execSQL(
                    "CREATE TABLE order_table ("
                            + "__id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "__orderid TEXT, "
                            + "__purchasetoken TEXT, "
                            + "__creattime INTEGER NOT NULL, "
                            + "__consume_status INTEGER NOT NULL, "
                            + " __acknowledge_status INTEGER NOT NULL, "
                            + " __ver_status INTEGER NOT NULL, "
                            + " __delivery_status INTEGER NOT NULL, "
                            + " __googlepurchase TEXT, "
                            + " __pay_requestToken TEXT, "
                            + " __sub_requestToken TEXT, "
                            + " __skutype TEXT, "
                            + " __purchase TEXT )");
        } catch (SQLException e) {
            // A failed CREATE is printed and swallowed here rather than passed back to whoever
            // opened the database.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change wipes the stored orders; no rows are carried over into the new table.
        db.execSQL("DROP TABLE IF EXISTS order_table");
        db.execSQL(
                "CREATE TABLE order_table ("
                        + "__id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "__orderid TEXT, "
                        + "__purchasetoken TEXT, "
                        + "__creattime INTEGER NOT NULL, "
                        + "__consume_status INTEGER NOT NULL, "
                        + " __acknowledge_status INTEGER NOT NULL, "
                        + " __ver_status INTEGER NOT NULL, "
                        + " __delivery_status INTEGER NOT NULL, "
                        + " __googlepurchase TEXT, "
                        + " __pay_requestToken TEXT, "
                        + " __sub_requestToken TEXT, "
                        + " __skutype TEXT, "
                        + " __purchase TEXT )");
    }

    public static class InstanceHolder {
        private static final OrderDatabaseHelper INSTANCE = new OrderDatabaseHelper(appContext);
    }
}
