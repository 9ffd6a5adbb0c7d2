package com.fenbemex.providers;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;

import java.lang.reflect.Proxy;

import libs.ShizukuClient;

import moe.shizuku.api.BinderContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShizukuProviderTest {
	/** The binder that the Shizuku server hands to the provider becomes the app's Shizuku link. */
	@Test
	public void sentBinderReachesShizukuClient() {
		Robolectric.setupContentProvider(ShizukuProvider.class, "com.fenbemex.beta.shizuku");
		Binder binder = new Binder();
		Bundle extras = new Bundle();
		extras.putParcelable(ShizukuProvider.EXTRA_BINDER, new BinderContainer(binder));
		try {
			RuntimeEnvironment.getApplication().getContentResolver().call(Uri.parse("content://com.fenbemex.beta.shizuku"),
					ShizukuProvider.METHOD_SEND_BINDER, null, extras);
			assertSame(binder, ShizukuClient.binder);
		} finally {
			ShizukuClient.onBinderReceived(null);
		}
	}

	/** When the Shizuku server dies, the app drops its link, and Shizuku calls fail as before any binder came. */
	@Test
	public void serverDeathDropsTheLink() {
		Robolectric.setupContentProvider(ShizukuProvider.class, "com.fenbemex.beta.shizuku");
		ServerBinder binder = new ServerBinder();
		Bundle extras = new Bundle();
		extras.putParcelable(ShizukuProvider.EXTRA_BINDER, new BinderContainer(binder));
		try {
			RuntimeEnvironment.getApplication().getContentResolver().call(Uri.parse("content://com.fenbemex.beta.shizuku"),
					ShizukuProvider.METHOD_SEND_BINDER, null, extras);
			assertNotNull(ShizukuClient.requireService());
			binder.recipient.binderDied();
			assertNull(ShizukuClient.binder);
			try {
				ShizukuClient.requireService();
				fail("a dead server's binder was used");
			} catch (IllegalStateException expected) {
			}
		} finally {
			ShizukuClient.onBinderReceived(null);
		}
	}

	/** A server that died while it handed its binder over leaves no link, so Shizuku calls fail as before any binder came. */
	@Test
	public void serverDeadAtHandOverLeavesNoLink() {
		Robolectric.setupContentProvider(ShizukuProvider.class, "com.fenbemex.beta.shizuku");
		// A binder from another process whose server is gone: the ping came back, linking to its death fails.
		IBinder binder = (IBinder) Proxy.newProxyInstance(IBinder.class.getClassLoader(), new Class<?>[] {IBinder.class}, (proxy, method, args) -> {
			if (method.getName().equals("linkToDeath")) {
				throw new DeadObjectException();
			}
			return method.getName().equals("pingBinder") ? Boolean.TRUE : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : null;
		});
		Bundle extras = new Bundle();
		extras.putParcelable(ShizukuProvider.EXTRA_BINDER, new BinderContainer(binder));
		try {
			RuntimeEnvironment.getApplication().getContentResolver().call(Uri.parse("content://com.fenbemex.beta.shizuku"),
					ShizukuProvider.METHOD_SEND_BINDER, null, extras);
			assertNull(ShizukuClient.service);
		} finally {
			ShizukuClient.onBinderReceived(null);
		}
	}

	/** The server's binder as one from another process: it keeps who is linked to its death. */
	private static final class ServerBinder extends Binder {
		DeathRecipient recipient;

		@Override
		public void linkToDeath(DeathRecipient recipient, int flags) {
			this.recipient = recipient;
		}
	}
}
