package libs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Locale;

/**
 * The media store uri of an audio file picked as a sound: pick mode 4 is a ringtone, 5 a
 * notification sound and 6 an alarm. A file the store does not list yet is added to it, marked for
 * that use. Null when the file is missing or the store refuses it.
 */
public final class RingtoneHelper {
	private RingtoneHelper() {
	}

	public static Uri getUri(Activity activity, String path, int pickMode) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		ContentResolver resolver = activity.getContentResolver();
		Uri table = MediaStore.Audio.Media.getContentUriForPath(path);
		Cursor cursor = null;
		try {
			cursor = resolver.query(table, new String[]{MediaStore.MediaColumns._ID},
					MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
			if (cursor != null && cursor.moveToFirst()) {
				return ContentUris.withAppendedId(table, cursor.getLong(0));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String mime = dot < 0 ? null
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, path);
		values.put(MediaStore.MediaColumns.TITLE, dot > 0 ? name.substring(0, dot) : name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mime != null ? mime : "audio/*");
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, pickMode == 4);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, pickMode == 5);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, pickMode == 6);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
		return resolver.insert(table, values);
	}
}
