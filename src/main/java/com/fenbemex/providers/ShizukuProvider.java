package com.fenbemex.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import libs.ShizukuClient;

import moe.shizuku.api.BinderContainer;

/**
 * The provider through which the Shizuku server hands the app its binder: when the app's process
 * starts, or the server does, the server calls "sendBinder" here with the binder in the extras.
 * The binder goes on to ShizukuClient. The manifest guards the provider with a permission only
 * the system, the shell and root hold.
 */
public class ShizukuProvider extends ContentProvider {
	public static final String METHOD_SEND_BINDER = "sendBinder";
	public static final String METHOD_GET_BINDER = "getBinder";
	public static final String EXTRA_BINDER = "moe.shizuku.privileged.api.intent.extra.BINDER";

	/** Whether the app's processes other than the provider's take the binder from the provider. */
	public static boolean multiProcess;
	/** Whether binders handed over are taken at all. */
	public static boolean enabled;
	/** Set when this process runs the provider, so the server hands the binder to it directly. */
	private static volatile boolean providerProcess;

	/**
	 * Gets the binder into this process where the server can't hand it over: a process without the
	 * provider asks the provider's process for it, when multiProcess allows that.
	 */
	public static void register(Context context) {
		if (providerProcess || !multiProcess || ShizukuClient.binder != null) {
			return;
		}
		try {
			Bundle reply = context.getContentResolver().call(
					Uri.parse("content://" + context.getPackageName() + ".shizuku"), METHOD_GET_BINDER, null, new Bundle());
			receive(reply);
		} catch (Throwable th) {
		}
	}

	private static boolean receive(Bundle extras) {
		if (extras == null || !enabled) {
			return false;
		}
		extras.setClassLoader(BinderContainer.class.getClassLoader());
		BinderContainer container = extras.getParcelable(EXTRA_BINDER);
		IBinder binder = container == null ? null : container.binder;
		if (binder == null || !binder.pingBinder()) {
			return false;
		}
		ShizukuClient.onBinderReceived(binder);
		return true;
	}

	@Override
	public boolean onCreate() {
		providerProcess = true;
		return true;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle reply = new Bundle();
		if (METHOD_SEND_BINDER.equals(method)) {
			receive(extras);
		} else if (METHOD_GET_BINDER.equals(method) && multiProcess) {
			IBinder binder = ShizukuClient.binder;
			if (binder != null && binder.pingBinder()) {
				reply.putParcelable(EXTRA_BINDER, new BinderContainer(binder));
			}
		}
		return reply;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
