package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenbemex.AppImpl;
import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.FileJobs;
import com.fenbemex.activities.ShadowMixBox;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import libs.AppUtils3;
import libs.ServerWidgetHelper;
import libs.VolumeRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * The FTP server's login and account rules: USER/PASS checked, the account's folder as the top, read-only accounts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMixBox.class, instrumentedPackages = "com.fenbemex.libs")
public class FTPServerRulesTest {
	private BufferedReader reader;
	private OutputStream writer;

	/** A wrong password and an unknown account get 530 and no command runs before a login; logged in, the account's folder is the top that CWD and CDUP can't leave. */
	@Test
	public void refusesBadLoginsAndPathsAboveAccountFolder() throws Exception {
		File top = new File(VolumeRegistry.getExternalPath(), "FtpRulesTop");
		File dir = new File(top, "share");
		new File(dir, "sub").mkdirs();
		FileJobs.write(new File(top, "outside.txt"), "outside");
		ServiceController<FTPServerService> controller = start("ftpr\nsecret\nfalse\nfalse\nfalse\n" + dir.getAbsolutePath());
		try {
			assertTrue(reply("USER ftpr").startsWith("331"));
			assertTrue(reply("PASS wrong").startsWith("530"));
			assertTrue(reply("CWD sub").startsWith("530"));
			assertTrue(reply("USER nobody").startsWith("331"));
			assertTrue(reply("PASS secret").startsWith("530"));
			assertTrue(reply("USER ftpr").startsWith("331"));
			assertTrue(reply("PASS secret").startsWith("230"));

			assertTrue(reply("CDUP").startsWith("550"));
			assertTrue(reply("CWD ..").startsWith("550"));
			assertTrue(reply("CWD /../").startsWith("550"));
			assertTrue(reply("CWD sub/../..").startsWith("550"));
			assertTrue(reply("DELE ../outside.txt").startsWith("550"));
			assertTrue(new File(top, "outside.txt").exists());
			assertTrue(reply("PWD").contains("\"/\""));
			assertTrue(reply("CWD sub").startsWith("250"));
			assertTrue(reply("CDUP").startsWith("200"));
		} finally {
			controller.destroy();
		}
	}

	/** With an open (empty-password) account beside it, an account with a password still refuses a wrong one. */
	@Test
	public void wrongPasswordRefusedBesideOpenAccount() throws Exception {
		ServiceController<FTPServerService> controller = start("ftpw\nsecret\nfalse\nfalse\nfalse", "Admin\n\nfalse\nfalse\nfalse");
		try {
			assertTrue(reply("USER ftpw").startsWith("331"));
			assertTrue(reply("PASS wrong").startsWith("530"));
		} finally {
			controller.destroy();
		}
	}

	/** A read-only account's upload is refused before any data moves, and no file is made. */
	@Test
	public void readOnlyAccountCannotStore() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpRoShare");
		dir.mkdirs();
		// Fields: name, password, forceDir, readOnly (on), showHidden, working dir.
		ServiceController<FTPServerService> controller = start("ftpro\nsecret\nfalse\ntrue\nfalse\n" + dir.getAbsolutePath());
		try {
			assertTrue(reply("USER ftpro").startsWith("331"));
			assertTrue(reply("PASS secret").startsWith("230"));
			assertTrue(reply("PASV").startsWith("227"));
			assertTrue(reply("STOR up.txt").startsWith("530"));
			assertFalse(new File(dir, "up.txt").exists());
		} finally {
			controller.destroy();
		}
	}

	/** A folder whose name ends in ".lnk" but is no link lists its own content. */
	@Test
	public void lnkNamedFolderLists() throws Exception {
		File dir = new File(VolumeRegistry.getExternalPath(), "FtpLnkShare");
		FileJobs.write(new File(dir, "x.lnk/inside.txt"), "inside");
		ServiceController<FTPServerService> controller = start("ftplnk\nsecret\nfalse\nfalse\nfalse\n" + dir.getAbsolutePath());
		try {
			assertTrue(reply("USER ftplnk").startsWith("331"));
			assertTrue(reply("PASS secret").startsWith("230"));
			try (Socket data = FileJobs.ftpPassive(reader, writer)) {
				String start = reply("LIST x.lnk");
				assertTrue(start, start.startsWith("150"));
				String listing = new String(data.getInputStream().readAllBytes(), "UTF-8");
				assertTrue(listing, listing.contains("inside.txt"));
			}
		} finally {
			controller.destroy();
		}
	}

	/** Saves the accounts and a free port, starts the service and logs the control connection on once it answers. */
	private ServiceController<FTPServerService> start(String... accounts) throws Exception {
		AppImpl.storage.setAllowRoot(false);
		int port = FileJobs.freePort();
		ConfigServerActivity.savePref("port", 0, String.valueOf(port));
		StringBuilder saved = new StringBuilder();
		for (String account : accounts) {
			saved.append(AppUtils3.encryptWithDefault(account)).append("|");
		}
		ConfigServerActivity.savePref("accounts", 0, saved.toString());
		ServiceController<FTPServerService> controller = FileJobs.startServer(FTPServerService.class, 132465, () -> {
			try (Socket probe = new Socket(ServerWidgetHelper.ftpState.ip, port)) {
				return true;
			} catch (Exception e) {
				return false;
			}
		});
		// The server listens on the shown address of this machine.
		Socket control = new Socket(ServerWidgetHelper.ftpState.ip, port);
		control.setSoTimeout(5000);
		reader = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
		writer = control.getOutputStream();
		assertEquals("220", reply(null).substring(0, 3));
		return controller;
	}

	private String reply(String command) throws Exception {
		return FileJobs.ftpReply(reader, writer, command);
	}
}
