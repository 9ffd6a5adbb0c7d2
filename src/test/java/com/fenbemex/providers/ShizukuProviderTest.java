package com.fenbemex.providers;

import static org.junit.Assert.assertSame;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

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
}
