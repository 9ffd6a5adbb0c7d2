/*
 * Opens the app's SQLite file data.db at schema version 3. A fresh install gets all four tables,
 * and an older file is upgraded by adding the tables later versions introduced.
 */
package libs;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper2 extends SQLiteOpenHelper {
   public DatabaseHelper2() {
      super(AppUtils4.appContext, "data.db", null, 3);
   }

   @Override
   public final synchronized void onCreate(SQLiteDatabase db) {
      AppLogger.infoTagged("DB", "Creating DB …");
      db.execSQL("CREATE TABLE uris(id INTEGER PRIMARY KEY AUTOINCREMENT,pid INTEGER, uri TEXT, title TEXT, user TEXT, secret TEXT, properties TEXT, position INTEGER);");
      db.execSQL("CREATE TABLE packages(extension TEXT PRIMARY KEY, package TEXT, classname TEXT );");
      db.execSQL("CREATE TABLE files(id INTEGER PRIMARY KEY,pid INTEGER, name TEXT, size LONG, modified LONG, properties TEXT);");
      db.execSQL("CREATE TABLE IF NOT EXISTS folder_data(id INTEGER PRIMARY KEY, data BLOB);");
      // Set only after a fresh create, never after an upgrade.
      UriDatabase.forceRefresh = true;
   }

   /**
    * An empty body replaces SQLiteOpenHelper's default, which throws on downgrade, so a file with
    * a higher version opens with its schema left as it is.
    */
   @Override
   public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
   }

   @Override
   public final synchronized void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      AppLogger.infoTagged("DB", "Upgrading DB from v" + oldVersion + " to v" + newVersion + " …");
      // Example: v1 to v3 runs both steps, and v2 to v3 runs only the second; files has no IF NOT
      // EXISTS, so this step relies on a v1 file lacking that table.
      if (newVersion >= 2 && oldVersion == 1) {
         db.execSQL("CREATE TABLE files(id INTEGER PRIMARY KEY,pid INTEGER, name TEXT, size LONG, modified LONG, properties TEXT);");
      }

      if (newVersion >= 3 && oldVersion < 3) {
         db.execSQL("CREATE TABLE IF NOT EXISTS folder_data(id INTEGER PRIMARY KEY, data BLOB);");
      }

   }
}
