/*
 * Opens the packages4.db database at schema version 3 in the app context. onCreate and onUpgrade
 * do nothing, so this helper itself creates and migrates no tables.
 */
package libs;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class PackageDatabaseHelper extends SQLiteOpenHelper {
    public PackageDatabaseHelper() {
        super(AppUtils4.appContext, "packages4.db", null, 3);
    }

    @Override
    public final void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersionR, int newVersionR) {
    }
}
