package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.FileJobs;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import libs.AppUtils3;
import libs.SftpServerWidget;
import libs.TaskThread;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.sftp.RemoteFile;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SFTP server starts as the service starts it, from the saved SFTP settings, and an SSH
 * client logs in with a saved account, lists its folder and reads a file.
 */
@RunWith(RobolectricTestRunner.class)
public class SFTPServerServiceTest {
	@Test
	public void servesAccountFolderOverSftp() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "SftpShare");
		dir.mkdirs();
		Files.write(new File(dir, "hello.txt").toPath(), "hello sftp".getBytes(StandardCharsets.UTF_8));
		int port = FileJobs.freePort();
		// What the settings screen saves: the port and one account (name, password, flags, folder).
		ConfigServerActivity.savePref("port", 2, String.valueOf(port));
		ConfigServerActivity.savePref("accounts", 2,
				AppUtils3.encryptWithDefault("tester\nsecret\nfalse\nfalse\nfalse\n" + dir.getAbsolutePath() + "\n") + "|");

		FileJobs.startSftp();

		try (SSHClient ssh = new SSHClient()) {
			ssh.addHostKeyVerifier(new PromiscuousVerifier());
			ssh.connect("127.0.0.1", port);
			ssh.authPassword("tester", "secret");
			try (SFTPClient sftp = ssh.newSFTPClient()) {
				ArrayList<String> names = new ArrayList<>();
				for (RemoteResourceInfo info : sftp.ls("/")) {
					names.add(info.getName());
				}
				assertTrue(names.toString(), names.contains("hello.txt"));
				try (RemoteFile file = sftp.open("/hello.txt"); InputStream in = file.new RemoteFileInputStream()) {
					byte[] data = new byte[64];
					int n = in.read(data);
					assertEquals("hello sftp", new String(data, 0, n, StandardCharsets.UTF_8));
				}
			}
		} finally {
			new TaskThread(SftpServerWidget.widgetHolder.server, (byte) 2).run();
		}
	}
}
