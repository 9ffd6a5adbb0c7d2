package com.fenbemex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.net.Uri;

import com.fenbemex.beta.R;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import libs.LocaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothActivityTest {
	/** The paired device's socket that the last share connects to. */
	private BluetoothSocket socket;

	/** Pairs a device at address, shares file to the Bluetooth screen and waits for the device list. */
	private BluetoothActivity share(File file, String address) throws Exception {
		BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));
		socket = device.createRfcommSocketToServiceRecord(null);
		Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setType("text/plain")
				.setClass(RuntimeEnvironment.getApplication(), BluetoothActivity.class);
		BluetoothActivity screen = Robolectric.buildActivity(BluetoothActivity.class, share).setup().get();
		FileJobs.until(100, () -> screen.deviceAdapter.getCount() != 0);
		return screen;
	}

	/** A shared file is sent with OBEX Object Push to the paired device the user taps. */
	@Test
	public void sharedFileIsPushedToTappedDevice() throws Exception {
		File file = FileJobs.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "bt-note.txt"), "hello obex");
		BluetoothActivity screen = share(file, "00:11:22:33:44:55");
		assertEquals(1, screen.deviceAdapter.getCount());
		screen.listView.performItemClick(null, 0, 0);

		// The device's side: reply to each request until DISCONNECT.
		DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		ByteArrayOutputStream received = new ByteArrayOutputStream();
		int opcode;
		do {
			for (int i = 0; i < 100 && in.available() == 0; i++) {
				Thread.sleep(50);
			}
			assertTrue("the device got no request", in.available() > 0);
			opcode = in.readUnsignedByte();
			byte[] body = new byte[in.readUnsignedShort() - 3];
			in.readFully(body);
			received.write(body);
			out.write(opcode == 0x80 ? new byte[] {(byte) 0xA0, 0, 7, 0x10, 0, 4, 0} : new byte[] {(byte) (opcode == 0x02 ? 0x90 : 0xA0), 0, 3});
			out.flush();
		} while (opcode != 0x81);
		String sent = new String(received.toByteArray(), StandardCharsets.ISO_8859_1);
		assertTrue(sent.contains(new String("bt-note.txt".getBytes(StandardCharsets.UTF_16BE), StandardCharsets.ISO_8859_1)));
		assertTrue(sent.contains("hello obex"));
		FileJobs.until(100, () -> screen.activeTask == null);
		assertEquals(LocaleHelper.getString(R.string.done), ShadowToast.getTextOfLatestToast());
	}

	/** The device accepts the connection but refuses the file (403): the transfer ends as failed and the screen takes a new share. */
	@Test
	public void refusedPushFails() throws Exception {
		File file = FileJobs.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "bt-refused.txt"), "not wanted");
		BluetoothActivity screen = share(file, "00:11:22:33:44:66");
		screen.listView.performItemClick(null, 0, 0);

		OutputStream out = shadowOf(socket).getInputStreamFeeder();
		out.write(new byte[] {(byte) 0xA0, 0, 7, 0x10, 0, 4, 0});
		out.write(new byte[] {(byte) 0xC3, 0, 3});
		out.flush();
		FileJobs.until(100, () -> screen.activeTask == null);
		assertEquals(null, screen.activeTask);
		assertEquals(LocaleHelper.getString(R.string.failed), ShadowToast.getTextOfLatestToast());
	}
}
