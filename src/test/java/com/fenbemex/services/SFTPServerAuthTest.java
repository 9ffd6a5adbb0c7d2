package com.fenbemex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Environment;

import com.fenbemex.activities.ConfigServerActivity;
import com.fenbemex.activities.FileJobs;

import com.hierynomus.sshj.transport.kex.DHGroups;

import java.io.File;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import libs.AppUtils3;
import libs.SftpServerWidget;
import libs.TaskThread;

import net.schmizz.sshj.DefaultConfig;
import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.common.Buffer;
import net.schmizz.sshj.common.Factory;
import net.schmizz.sshj.transport.TransportException;
import net.schmizz.sshj.transport.kex.Curve25519SHA256;
import net.schmizz.sshj.transport.kex.DHGexSHA256;
import net.schmizz.sshj.transport.kex.ECDHNistP;
import net.schmizz.sshj.transport.kex.KeyExchange;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;
import net.schmizz.sshj.userauth.UserAuthException;
import net.schmizz.sshj.userauth.keyprovider.KeyPairWrapper;
import net.schmizz.sshj.userauth.method.AuthKeyboardInteractive;
import net.schmizz.sshj.userauth.method.PasswordResponseProvider;
import net.schmizz.sshj.userauth.password.PasswordUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SFTP server as the service starts it: the key exchanges it offers, and the logins it lets in
 * or refuses for its saved account.
 */
@RunWith(RobolectricTestRunner.class)
public class SFTPServerAuthTest {
	private int port;

	/** Each kind of key exchange the server offers (DH group exchange, a fixed DH group, ECDH on two curves) ends in a login; one it does not offer is refused. */
	@Test
	public void negotiatesEachKindOfKeyExchange() throws Exception {
		startServer("SftpKexShare", "");
		try {
			List<Factory.Named<KeyExchange>> offered = Arrays.asList(new DHGexSHA256.Factory(), DHGroups.Group14SHA256(),
					new ECDHNistP.Factory256(), new ECDHNistP.Factory521());
			for (Factory.Named<KeyExchange> kex : offered) {
				try (SSHClient ssh = client(kex)) {
					ssh.authPassword("tester", "secret");
					assertTrue(kex.getName(), ssh.isAuthenticated());
				}
			}
			try (SSHClient ssh = client(new Curve25519SHA256.Factory())) {
				fail("connected with curve25519");
			} catch (TransportException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("Unable to reach a settlement of KeyExchangeAlgorithms"));
			}
		} finally {
			new TaskThread(SftpServerWidget.widgetHolder.server, (byte) 2).run();
		}
	}

	/** A wrong password, an unknown user and a key the account does not hold are refused; the account's password typed at the keyboard-interactive prompt logs in. */
	@Test
	public void refusesWrongLoginsAndTakesInteractivePassword() throws Exception {
		startServer("SftpAuthShare", "");
		try {
			KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
			String[][] refused = {{"tester", "wrong"}, {"nobody", "secret"}, {"tester", null}};
			for (String[] login : refused) {
				try (SSHClient ssh = client(null)) {
					if (login[1] != null) {
						ssh.authPassword(login[0], login[1]);
					} else {
						ssh.authPublickey(login[0], new KeyPairWrapper(key));
					}
					fail(Arrays.toString(login) + " logged in");
				} catch (UserAuthException e) {
					// refused
				}
			}
			try (SSHClient ssh = client(null)) {
				ssh.auth("tester", new AuthKeyboardInteractive(new PasswordResponseProvider(PasswordUtils.createOneOff("secret".toCharArray()))));
				assertTrue(ssh.isAuthenticated());
			}
		} finally {
			new TaskThread(SftpServerWidget.widgetHolder.server, (byte) 2).run();
		}
	}

	/** The public key saved with the account logs in by signing; it logs in as no other user. */
	@Test
	public void logsInWithTheAccountsPublicKey() throws Exception {
		KeyPair key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		startServer("SftpKeyShare", "ssh-rsa " + Base64.getEncoder().encodeToString(new Buffer.PlainBuffer().putPublicKey(key.getPublic()).getCompactData()) + " me@host");
		try {
			try (SSHClient ssh = client(null)) {
				ssh.authPublickey("tester", new KeyPairWrapper(key));
				assertTrue(ssh.isAuthenticated());
			}
			try (SSHClient ssh = client(null)) {
				ssh.authPublickey("nobody", new KeyPairWrapper(key));
				fail("logged in as nobody");
			} catch (UserAuthException e) {
				// refused
			}
		} finally {
			new TaskThread(SftpServerWidget.widgetHolder.server, (byte) 2).run();
		}
	}

	/** Saves account tester/secret (with the public key line, if any) on a new folder and starts the server as the service does, on the loopback address. */
	private void startServer(String folder, String publicKey) throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		port = FileJobs.freePort();
		ConfigServerActivity.savePref("port", 2, String.valueOf(port));
		ConfigServerActivity.savePref("accounts", 2,
				AppUtils3.encryptWithDefault("tester\nsecret\nfalse\nfalse\nfalse\n" + dir.getAbsolutePath() + "\n" + publicKey + "\n") + "|");
		FileJobs.startSftp();
	}

	/** A client connected to the server, offering only the key exchange when one is given. */
	private SSHClient client(Factory.Named<KeyExchange> kex) throws Exception {
		DefaultConfig config = new DefaultConfig();
		if (kex != null) {
			config.setKeyExchangeFactories(kex);
		}
		SSHClient ssh = new SSHClient(config);
		ssh.addHostKeyVerifier(new PromiscuousVerifier());
		ssh.setTimeout(10000);
		ssh.connect("127.0.0.1", port);
		return ssh;
	}
}
