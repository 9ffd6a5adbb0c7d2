package libs;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.StrictMode;
import android.os.Vibrator;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenbemex.beta.R;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.zip.DataFormatException;
import java.util.zip.ZipException;

/**
 * Small helpers for views, intents, the clipboard, sockets and exceptions. ViewUtils2 names the
 * same helpers in some files.
 */
public final class ViewUtils {
	/** Tag that the app's own network traffic carries in the system's data usage stats. */
	public static final int TRAFFIC_TAG = 0x4D49;

	// ----- start-up

	/** File URIs are handed to other apps as they are, so the VM policy must not kill the app for it. */
	public static void init() {
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
	}

	/** Package and content queries that follow read the disk; they are allowed on the calling thread. */
	public static void prepareQuery() {
		StrictMode.allowThreadDiskReads();
	}

	public static void clearPending() {
		StrictMode.allowThreadDiskReads();
	}

	public static void refresh() {
		StrictMode.allowThreadDiskReads();
	}

	public static void trace() {
		if (Log.isLoggable("ViewUtils", Log.VERBOSE)) {
			Log.v("ViewUtils", "trace", new Throwable());
		}
	}

	// ----- intents

	public static int pendingIntentFlags(int flags) {
		return Build.VERSION.SDK_INT >= 23 ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
	}

	public static int pendingFlags(int flags) {
		return pendingIntentFlags(flags);
	}

	public static Uri getUri(Intent intent) {
		return intent == null ? null : intent.getData();
	}

	public static Uri getIntentUri(Intent intent) {
		return getUri(intent);
	}

	public static Uri getDataUri(Intent intent) {
		return getUri(intent);
	}

	public static Uri extractUri(Intent intent) {
		return getUri(intent);
	}

	public static Uri uriFromIntent(Intent intent) {
		return getUri(intent);
	}

	public static Uri getStreamUri(Intent intent) {
		Parcelable p = intent == null ? null : intent.getParcelableExtra(Intent.EXTRA_STREAM);
		return p instanceof Uri ? (Uri) p : null;
	}

	public static ArrayList<Uri> getStreamUris(Intent intent) {
		return intent == null ? null : intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	public static ClipData getClipData(Intent intent) {
		return intent == null ? null : intent.getClipData();
	}

	public static boolean hasExtra(Intent intent, String name) {
		return intent != null && intent.hasExtra(name);
	}

	public static void setData(Intent intent, Uri uri) {
		intent.setData(uri);
	}

	public static void setDataUri(Intent intent, Uri uri) {
		intent.setData(uri);
	}

	public static void setUri(Intent intent, Uri uri) {
		intent.setData(uri);
	}

	public static void setIntentData(Intent intent, Uri uri) {
		intent.setData(uri);
	}

	public static void setDataWithGrant(Intent intent, Uri uri) {
		intent.setData(uri);
		addReadPermission(intent);
	}

	public static void addReadPermission(Intent intent) {
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	}

	public static void addNewTaskFlag(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	/** True when the intent leaves this app and doesn't already start a new task. */
	public static boolean needsNewTask(Intent intent) {
		ComponentName c = intent.getComponent();
		String pkg = c != null ? c.getPackageName() : intent.getPackage();
		boolean external = pkg == null || AppUtils4.appContext == null || !pkg.equals(AppUtils4.appContext.getPackageName());
		return external && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == 0;
	}

	/** Sets data and type; normalize lowers the scheme and MIME type as Android expects. */
	public static void setDataAndType(Intent intent, Uri uri, String type, boolean normalize) {
		if (normalize) {
			intent.setDataAndTypeAndNormalize(uri, type);
		} else {
			intent.setDataAndType(uri, type);
		}
	}

	public static void setIntentData(Intent intent, Uri uri, String type, boolean normalize) {
		setDataAndType(intent, uri, type, normalize);
	}

	public static void putUri(Intent intent, Uri uri, String type, boolean normalize) {
		setDataAndType(intent, uri, type, normalize);
	}

	public static void startWith(Intent intent, Object target, String type, boolean normalize) {
		Uri uri = target instanceof File ? Uri.fromFile((File) target)
				: target instanceof Uri ? (Uri) target : target == null ? null : Uri.parse(target.toString());
		setDataAndType(intent, uri, type, normalize);
	}

	/** Puts the URIs in the intent's clip data too, so that read grants reach every one. */
	public static void putStreamExtras(Intent intent, String label, ArrayList<Uri> uris) {
		putClipData(intent, label, uris);
	}

	public static void putClipData(Intent intent, String label, ArrayList<Uri> uris) {
		if (uris == null || uris.isEmpty() || AppUtils4.appContext == null) {
			return;
		}
		ClipData clip = null;
		for (Uri uri : uris) {
			if (clip == null) {
				clip = ClipData.newUri(AppUtils4.appContext.getContentResolver(), label == null ? "" : label, uri);
			} else {
				clip.addItem(new ClipData.Item(uri));
			}
		}
		intent.setClipData(clip);
		addReadPermission(intent);
	}

	/** Adds the read grant to an intent that hands on a content URI. */
	public static void prepareIntent(Intent intent, Uri uri) {
		if (uri != null) {
			intent.setData(uri);
		}
		Uri data = intent.getData();
		if (data != null && "content".equals(data.getScheme())) {
			addReadPermission(intent);
		}
	}

	/** Starts the activity, from a non-activity context in a new task; shows a toast when none can. */
	public static boolean startActivity(Context context, Intent intent, Bundle options) {
		Context ctx = context != null ? context : AppUtils4.appContext;
		try {
			if (!(ctx instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			ctx.startActivity(intent, options);
			return true;
		} catch (ActivityNotFoundException | SecurityException e) {
			ToastUtils.show(ctx, R.string.not_supported, Toast.LENGTH_SHORT, false);
			return false;
		}
	}

	public static boolean startActivitySafe(Context context, Intent intent, Bundle options) {
		return startActivity(context, intent, options);
	}

	public static boolean startActivitySafely(Context context, Intent intent, Bundle options) {
		return startActivity(context, intent, options);
	}

	public static boolean startActivityOrWarn(Context context, Intent intent, Bundle options) {
		return startActivity(context, intent, options);
	}

	public static boolean startIntent(Context context, Intent intent, Bundle options) {
		return startActivity(context, intent, options);
	}

	public static boolean launch(Context context, Intent intent, Bundle options) {
		return startActivity(context, intent, options);
	}

	public static boolean launchIntent(Context context, Intent intent, Bundle options) {
		return startActivity(context, intent, options);
	}

	public static boolean launchActivity(Context context, Intent intent, Bundle options) {
		return startActivity(context, intent, options);
	}

	public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (ActivityNotFoundException | SecurityException e) {
			ToastUtils.show(activity, R.string.not_supported, Toast.LENGTH_SHORT, false);
			return false;
		}
	}

	public static boolean startForResult(Activity activity, Intent intent, int requestCode) {
		return startActivityForResult(activity, intent, requestCode);
	}

	/** The bytes that the bundle takes when it is written to a parcel. */
	public static int bundleSize(Bundle bundle) {
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeBundle(bundle);
			return parcel.dataSize();
		} finally {
			parcel.recycle();
		}
	}

	public static int getBundleSize(Bundle bundle) {
		return bundleSize(bundle);
	}

	// ----- clipboard

	public static void copyToClipboard(CharSequence text, String label) {
		Context ctx = AppUtils4.appContext;
		ClipboardManager cm = ctx == null ? null : (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText(label == null ? "" : label, text));
		}
	}

	public static void copyText(CharSequence text, String label) {
		copyToClipboard(text, label);
	}

	/** The clipboard's first item; coerce turns a URI or HTML item into text. */
	public static CharSequence getClipboardText(boolean coerce) {
		Context ctx = AppUtils4.appContext;
		ClipboardManager cm = ctx == null ? null : (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm == null ? null : cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0) {
			return null;
		}
		ClipData.Item item = clip.getItemAt(0);
		return coerce ? item.coerceToText(ctx) : item.getText();
	}

	// ----- views

	public static void setBackground(View view, Drawable drawable) {
		if (view != null) {
			view.setBackground(drawable);
		}
	}

	public static void setBackgroundCompat(View view, Drawable drawable) {
		setBackground(view, drawable);
	}

	public static void applyTheme(View view, Drawable drawable) {
		setBackground(view, drawable);
	}

	public static void applyStyle(View view, Drawable drawable) {
		setBackground(view, drawable);
	}

	public static void applyBackground(View view, Drawable drawable) {
		setBackground(view, drawable);
	}

	public static void applyTint(View view, Drawable drawable) {
		setBackground(view, drawable);
	}

	public static void setImage(ImageView view, Drawable drawable) {
		view.setImageDrawable(drawable);
	}

	public static void clearIcon(ImageView view, Drawable drawable) {
		view.setImageDrawable(drawable);
	}

	/** Sets the image's colour filter; null clears the tint. */
	public static void setTint(ImageView view, ColorFilter filter) {
		view.setColorFilter(filter);
	}

	public static void setEllipsize(TextView view, TextUtils.TruncateAt where) {
		view.setEllipsize(where);
	}

	public static void Map(TextView view, TextUtils.TruncateAt where) {
		view.setSingleLine(true);
		view.setEllipsize(where);
	}

	public static void setClickable(View view, boolean clickable) {
		view.setClickable(clickable);
		view.setFocusable(clickable);
	}

	public static void setTextSelectable(TextView view, boolean selectable) {
		view.setTextIsSelectable(selectable);
	}

	public static void setSelectableText(TextView view, boolean selectable) {
		view.setTextIsSelectable(selectable);
	}

	/** An editor that is read-only still moves its cursor and selects, but takes no input. */
	public static void setInputEnabled(TextView view, boolean enabled) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setCursorVisible(enabled);
		view.setShowSoftInputOnFocus(enabled);
		if (!enabled) {
			view.setMovementMethod(ArrowKeyMovementMethod.getInstance());
		}
	}

	/** Plain-text editing: no suggestions, and the given background (none when null). */
	public static void apply(TextView view, Drawable background) {
		view.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_MULTI_LINE
				| android.text.InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		view.setBackground(background);
	}

	public static void setupInput(EditText view, Drawable background) {
		view.setSingleLine(true);
		view.setBackground(background);
	}

	public static View findById(View view, int id) {
		return view == null ? null : view.findViewById(id);
	}

	public static View findView(View view, int id) {
		return findById(view, id);
	}

	/** The view with the id among the parent's children, else within the view itself. */
	public static View findSiblingView(View view, int id) {
		ViewParent parent = view.getParent();
		View found = parent instanceof View ? ((View) parent).findViewById(id) : null;
		return found != null ? found : view.findViewById(id);
	}

	public static boolean isCtrlPressed(KeyEvent event) {
		return event != null && event.isCtrlPressed();
	}

	public static void vibrate(int millis) {
		Context ctx = AppUtils4.appContext;
		Vibrator v = ctx == null ? null : (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		if (v != null && v.hasVibrator()) {
			v.vibrate(millis);
		}
	}

	public static void tick(int millis) {
		vibrate(millis);
	}

	public static CodeWebView createWebView(Context context) {
		try {
			return new CodeWebView(context);
		} catch (Throwable t) {
			// No WebView provider on this device.
			AppLogger.errorThrowable("ViewUtils", t);
			return null;
		}
	}

	public static Drawable getIcon(int resId) {
		Context ctx = AppUtils4.appContext;
		return ctx == null || resId == 0 ? null : ctx.getDrawable(resId);
	}

	// ----- text

	public static String cleanText(String text) {
		return text == null ? "" : text.replaceAll("[\\p{Cntrl}&&[^\n\t]]", "").trim();
	}

	public static Spanned fromHtml(String html) {
		return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
	}

	public static String stripTags(String text) {
		return text == null ? "" : text.replaceAll("<[^>]*>", "");
	}

	public static String format(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	/** The view's text, appended to builder; def when the view has none. */
	public static String textOf(TextView view, StringBuilder builder, String def) {
		CharSequence text = view == null ? null : view.getText();
		if (TextUtils.isEmpty(text)) {
			return def;
		}
		builder.append(text);
		return builder.toString();
	}

	// ----- preferences, cursors, bitmaps

	public static void applyEditor(SharedPreferences.Editor editor) {
		editor.apply();
	}

	public static void saveEditor(SharedPreferences.Editor editor) {
		editor.apply();
	}

	public static void commit(SharedPreferences.Editor editor) {
		editor.apply();
	}

	/** The Cursor.FIELD_TYPE_* of a cell; FIELD_TYPE_NULL when the row doesn't exist. */
	public static int getColumnType(Cursor cursor, int row, int column) {
		return cursor.moveToPosition(row) ? cursor.getType(column) : Cursor.FIELD_TYPE_NULL;
	}

	public static BitmapDrawable toDrawable(Bitmap bitmap) {
		Context ctx = AppUtils4.appContext;
		return ctx != null ? new BitmapDrawable(ctx.getResources(), bitmap) : new BitmapDrawable(bitmap);
	}

	/** Uploads the bitmap for drawing; hasAlpha says whether its transparency counts. */
	public static void prepareBitmap(Bitmap bitmap, boolean hasAlpha) {
		if (bitmap != null && !bitmap.isRecycled()) {
			if (!hasAlpha && bitmap.getConfig() == Bitmap.Config.RGB_565) {
				bitmap.setHasAlpha(false);
			}
			bitmap.prepareToDraw();
		}
	}

	public static void recycleBitmap(Bitmap bitmap, boolean hasAlpha) {
		prepareBitmap(bitmap, hasAlpha);
	}

	// ----- sockets and threads

	/** Tags the socket so its traffic is counted as the app's. */
	public static void track(Socket socket) {
		try {
			TrafficStats.tagSocket(socket);
		} catch (SocketException e) {
			AppLogger.errorThrowable("ViewUtils", e);
		}
	}

	public static void configureSocket(Socket socket) {
		try {
			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);
		} catch (SocketException e) {
			AppLogger.errorThrowable("ViewUtils", e);
		}
		track(socket);
	}

	public static void applySocketOptions(Socket socket) {
		configureSocket(socket);
	}

	public static void checkNetwork() {
		TrafficStats.setThreadStatsTag(TRAFFIC_TAG);
	}

	public static void onThreadStart() {
		TrafficStats.setThreadStatsTag(TRAFFIC_TAG);
	}

	// ----- exceptions

	/** Throws t unchanged, checked or not; declared to return so callers can write throw. */
	public static RuntimeException wrapException(Throwable t) {
		return ViewUtils.<RuntimeException>sneaky(t);
	}

	public static RuntimeException propagate(Throwable t) {
		return wrapException(t);
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
		throw (T) t;
	}

	public static IllegalStateException wrapException(String message, Exception cause) {
		return new IllegalStateException(message, cause);
	}

	public static IOException wrapIOException(String message, Throwable cause) {
		return new IOException(message, cause);
	}

	public static IOException toIoException(Throwable t) {
		return t instanceof IOException ? (IOException) t : new IOException(t);
	}

	public static IOException createIOException(String message, EOFException cause) {
		return new IOException(message, cause);
	}

	public static ZipException wrap(DataFormatException e) {
		ZipException z = new ZipException(e.getMessage());
		z.initCause(e);
		return z;
	}
}
