/*
 * Opens a named SQLite database through the application context at schema version 1. Foreign-key
 * enforcement is switched on for each connection when the platform allows it. The create, upgrade
 * and downgrade callbacks are empty, so this helper builds or migrates no tables itself.
 */
package libs;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    public DatabaseHelper(java.lang.String name) {
        super(AppUtils4.appContext, name, null, 1);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onConfigure(SQLiteDatabase database) {
        super.onConfigure(database);
        // setForeignKeyConstraintsEnabled exists only from API 16, so older devices skip it.
        if (DeviceInfo.isApi16OrHigher()) {
            database.setForeignKeyConstraintsEnabled(true);
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final synchronized void onCreate(SQLiteDatabase database) {
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final synchronized void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
