package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.FileJobs;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.TimeUnit;

import libs.AppUtils3;
import libs.SftpServerWidget;
import libs.TaskThread;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.Session;
import net.schmizz.sshj.sftp.OpenMode;
import net.schmizz.sshj.sftp.RemoteFile;
import net.schmizz.sshj.sftp.RemoteResourceInfo;
import net.schmizz.sshj.sftp.SFTPClient;
import net.schmizz.sshj.sftp.SFTPException;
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

	/** An account saved with "Read only" ticked (as the settings screen saves it) may read but not upload: the write is refused and no file is made. */
	@Test
	public void readOnlyAccountCannotUpload() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "SftpReadOnly");
		dir.mkdirs();
		Files.write(new File(dir, "kept.txt").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		int port = FileJobs.freePort();
		// Fields: name, password, force folder, read only (ticked), show hidden, folder.
		ConfigServerActivity.savePref("port", 2, String.valueOf(port));
		ConfigServerActivity.savePref("accounts", 2,
				AppUtils3.encryptWithDefault("reader\nsecret\nfalse\ntrue\nfalse\n" + dir.getAbsolutePath() + "\n") + "|");

		FileJobs.startSftp();

		try (SSHClient ssh = new SSHClient()) {
			ssh.addHostKeyVerifier(new PromiscuousVerifier());
			ssh.connect("127.0.0.1", port);
			ssh.authPassword("reader", "secret");
			try (SFTPClient sftp = ssh.newSFTPClient()) {
				assertEquals(1, sftp.ls("/").size());
				try {
					sftp.open("/new.txt", EnumSet.of(OpenMode.WRITE, OpenMode.CREAT)).close();
					fail("upload accepted");
				} catch (SFTPException refused) {
					// the server's refusal
				}
			}
		} finally {
			new TaskThread(SftpServerWidget.widgetHolder.server, (byte) 2).run();
		}
		assertFalse(new File(dir, "new.txt").exists());
	}

	/** When the client ends the subsystem as OpenSSH's sftp does (channel EOF), the server sends exit status 0 and closes the channel. */
	@Test
	public void endsSessionWhenClientEnds() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "SftpEnds");
		dir.mkdirs();
		int port = FileJobs.saveServer(2, "tester", "secret", dir);
		FileJobs.startSftp();

		try (SSHClient ssh = new SSHClient()) {
			ssh.addHostKeyVerifier(new PromiscuousVerifier());
			ssh.connect("127.0.0.1", port);
			ssh.authPassword("tester", "secret");
			SFTPClient sftp = ssh.newSFTPClient();
			assertEquals(0, sftp.ls("/").size());
			Session.Subsystem subsystem = sftp.getSFTPEngine().getSubsystem();
			subsystem.getOutputStream().close();
			subsystem.join(5, TimeUnit.SECONDS);
			assertEquals(Integer.valueOf(0), subsystem.getExitStatus());
		} finally {
			new TaskThread(SftpServerWidget.widgetHolder.server, (byte) 2).run();
		}
	}
}
