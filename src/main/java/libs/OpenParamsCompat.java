package libs;

import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the SQLiteDatabase.OpenParams calls (API 27) outside the SQLite editor, so the activity's
 * own code names no API 27 type on older devices. Callers reach it only behind
 * DeviceInfo.supportsOpenParams(). Both steps hand the same builder on; the open flags are set by
 * the caller.
 */
public final class OpenParamsCompat {
	private OpenParamsCompat() {
	}

	public static SQLiteDatabase.OpenParams.Builder initBuilder(SQLiteDatabase.OpenParams.Builder builder) {
		return builder;
	}

	public static SQLiteDatabase.OpenParams.Builder configure(SQLiteDatabase.OpenParams.Builder builder) {
		return builder;
	}
}
