package libs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * One logged-on session of the SMB2 client on a connection. logon runs SESSION_SETUP with
 * NTLMv2 (NTLMSSP messages inside SPNEGO tokens); the session then signs its requests when the
 * server or the client asks for it (HMAC-SHA256 for 2.x, AES-CMAC with the SMB 3 derived key for
 * 3.x), connects to shares with TREE_CONNECT and logs off on close.
 */
public final class ChannelHandle implements java.io.Closeable {
	public static final int NTLMSSP_NEGOTIATE_UNICODE = 0x00000001;
	public static final int NTLMSSP_REQUEST_TARGET = 0x00000004;
	public static final int NTLMSSP_NEGOTIATE_SIGN = 0x00000010;
	public static final int NTLMSSP_NEGOTIATE_NTLM = 0x00000200;
	public static final int NTLMSSP_NEGOTIATE_ANONYMOUS = 0x00000800;
	public static final int NTLMSSP_NEGOTIATE_ALWAYS_SIGN = 0x00008000;
	public static final int NTLMSSP_NEGOTIATE_EXTENDED_SESSIONSECURITY = 0x00080000;
	public static final int NTLMSSP_NEGOTIATE_TARGET_INFO = 0x00800000;
	public static final int NTLMSSP_NEGOTIATE_128 = 0x20000000;
	public static final int NTLMSSP_NEGOTIATE_56 = 0x80000000;

	public static final byte[] NTLMSSP_SIGNATURE = {'N', 'T', 'L', 'M', 'S', 'S', 'P', 0};
	public static final byte[] SPNEGO_OID = {0x06, 0x06, 0x2b, 0x06, 0x01, 0x05, 0x05, 0x02};
	public static final byte[] NTLMSSP_OID = {0x06, 0x0a, 0x2b, 0x06, 0x01, 0x04, 0x01, (byte) 0x82, 0x37, 0x02, 0x02, 0x0a};

	public final Context3 context;
	public final NegotiatedProtocol protocol;
	public long sessionId;
	public SecretKey signingKey;
	public boolean signingRequired;
	public boolean guest;
	public volatile boolean closed;
	/** SMB 3.1.1 with AES-128-GCM: the keys of messages to and from the server. */
	public byte[] encryptionKey;
	public byte[] decryptionKey;
	public volatile boolean encrypting;
	/** The last SESSION_SETUP request sent, for the 3.1.1 preauthentication hash. */
	public SessionSetupPacket lastRequest;

	public ChannelHandle(Context3 context) {
		this.context = context;
		this.protocol = context.protocol;
	}

	public final boolean isConnected() {
		return !closed && context.isConnected();
	}

	/** Logs the user on; an empty user name with no password logs on anonymously. */
	public static ChannelHandle logon(Context3 context, CipherSpec credentials) {
		ChannelHandle session = new ChannelHandle(context);
		String user = credentials.username == null ? "" : credentials.username;
		char[] password = credentials.password == null ? new char[0] : credentials.password;
		boolean anonymous = user.isEmpty() && password.length == 0;
		Dialect dialect = context.protocol.dialect;
		byte[] hash = context.preauthHash;

		int flags = NTLMSSP_NEGOTIATE_UNICODE | NTLMSSP_REQUEST_TARGET | NTLMSSP_NEGOTIATE_SIGN | NTLMSSP_NEGOTIATE_NTLM
				| NTLMSSP_NEGOTIATE_ALWAYS_SIGN | NTLMSSP_NEGOTIATE_EXTENDED_SESSIONSECURITY | NTLMSSP_NEGOTIATE_TARGET_INFO
				| NTLMSSP_NEGOTIATE_128 | NTLMSSP_NEGOTIATE_56 | (anonymous ? NTLMSSP_NEGOTIATE_ANONYMOUS : 0);
		byte[] negotiate = new byte[32];
		System.arraycopy(NTLMSSP_SIGNATURE, 0, negotiate, 0, 8);
		putInt(negotiate, 8, 1);
		putInt(negotiate, 12, flags);

		SessionSetupPacket first = session.sessionSetup(spnegoInit(negotiate));
		if (hash != null) {
			hash = Context3.sha512(Context3.sha512(hash, Context3.sentBytes(session.lastRequest)), Context3.receivedBytes(first));
		}
		long status = ((PacketHeader) first.getHeader()).status;
		if (status != Context3.STATUS_MORE_PROCESSING_REQUIRED) {
			throw new NtStatusException((PacketHeader) first.getHeader(), "Session setup failed for " + user);
		}
		session.sessionId = ((PacketHeader) first.getHeader()).sessionId;
		byte[] challenge = ntlmToken(first.securityBuffer);
		if (challenge == null || challenge.length < 32 || readInt(challenge, 8) != 2) {
			throw new WrappedException3("The server sent no NTLM challenge");
		}

		int serverFlags = readInt(challenge, 20);
		byte[] serverChallenge = Arrays.copyOfRange(challenge, 24, 32);
		byte[] targetInfo = new byte[0];
		if (challenge.length >= 48) {
			int infoLength = readShort(challenge, 40);
			int infoOffset = readInt(challenge, 44);
			if (infoLength > 0 && infoOffset + infoLength <= challenge.length) {
				targetInfo = Arrays.copyOfRange(challenge, infoOffset, infoOffset + infoLength);
			}
		}
		String domain = credentials.domain == null ? "" : credentials.domain;

		byte[] lmResponse;
		byte[] ntResponse;
		byte[] sessionKey = null;
		if (anonymous) {
			lmResponse = new byte[1];
			ntResponse = new byte[0];
		} else {
			byte[] ntHash = new Md4Digest().digest(new String(password).getBytes(StandardCharsets.UTF_16LE));
			byte[] ntowf = hmac("HmacMD5", ntHash, (user.toUpperCase(Locale.ROOT) + domain).getBytes(StandardCharsets.UTF_16LE));
			byte[] clientChallenge = new byte[8];
			new SecureRandom().nextBytes(clientChallenge);
			long timestamp = avTimestamp(targetInfo);
			boolean serverTime = timestamp != 0;
			if (!serverTime) {
				timestamp = System.currentTimeMillis() * 10000L + 116444736000000000L;
			}
			ByteArrayOutputStream blob = new ByteArrayOutputStream();
			blob.write(1);
			blob.write(1);
			blob.write(new byte[6], 0, 6);
			byte[] time = new byte[8];
			putLong(time, 0, timestamp);
			blob.write(time, 0, 8);
			blob.write(clientChallenge, 0, 8);
			blob.write(new byte[4], 0, 4);
			blob.write(targetInfo, 0, targetInfo.length);
			blob.write(new byte[4], 0, 4);
			byte[] temp = blob.toByteArray();
			byte[] ntProof = hmac("HmacMD5", ntowf, concat(serverChallenge, temp));
			ntResponse = concat(ntProof, temp);
			// With the server's time in the target info the LMv2 response is left zero.
			lmResponse = serverTime ? new byte[24] : concat(hmac("HmacMD5", ntowf, concat(serverChallenge, clientChallenge)), clientChallenge);
			sessionKey = hmac("HmacMD5", ntowf, ntProof);
		}

		byte[] domainBytes = domain.getBytes(StandardCharsets.UTF_16LE);
		byte[] userBytes = user.getBytes(StandardCharsets.UTF_16LE);
		byte[] workstation = "ANDROID".getBytes(StandardCharsets.UTF_16LE);
		int authFlags = flags & serverFlags | NTLMSSP_NEGOTIATE_UNICODE;
		byte[] authenticate = new byte[64 + lmResponse.length + ntResponse.length + domainBytes.length + userBytes.length + workstation.length];
		System.arraycopy(NTLMSSP_SIGNATURE, 0, authenticate, 0, 8);
		putInt(authenticate, 8, 3);
		int offset = 64;
		offset = putField(authenticate, 12, offset, lmResponse);
		offset = putField(authenticate, 20, offset, ntResponse);
		offset = putField(authenticate, 28, offset, domainBytes);
		offset = putField(authenticate, 36, offset, userBytes);
		offset = putField(authenticate, 44, offset, workstation);
		putField(authenticate, 52, offset, new byte[0]);
		putInt(authenticate, 60, authFlags);

		SessionSetupPacket last = session.sessionSetup(spnegoResponse(authenticate));
		if (hash != null) {
			hash = Context3.sha512(hash, Context3.sentBytes(session.lastRequest));
		}
		PacketHeader header = (PacketHeader) last.getHeader();
		if (!NtStatus.isSuccess(header.status)) {
			throw new NtStatusException(header, "Authentication failed for " + user);
		}
		session.guest = anonymous || last.capabilities.contains(Smb2SessionFlag.SMB2_SESSION_FLAG_IS_GUEST)
				|| last.capabilities.contains(Smb2SessionFlag.SMB2_SESSION_FLAG_IS_NULL);
		if (sessionKey != null && !session.guest && dialect == Dialect.SMB_3_1_1 && context.cipher != null) {
			// The client encrypts with the server's decryption key (C2S) and the other way round.
			session.encryptionKey = derive(sessionKey, SmbKdf.DECRYPTION_LABEL_311, hash);
			session.decryptionKey = derive(sessionKey, SmbKdf.ENCRYPTION_LABEL_311, hash);
		} else if (sessionKey != null && !session.guest && dialect.isSmb3() && context.serverCapabilities.contains(Smb2Capability.SMB2_GLOBAL_CAP_ENCRYPTION)) {
			// SMB 3.0 and 3.0.2 encrypt with AES-128-CCM.
			context.cipher = AeadCipherSuite.AES_128_CCM;
			session.encryptionKey = derive(sessionKey, SmbKdf.CIPHER_LABEL_30, SmbKdf.DECRYPTION_CONTEXT_30);
			session.decryptionKey = derive(sessionKey, SmbKdf.CIPHER_LABEL_30, SmbKdf.ENCRYPTION_CONTEXT_30);
		}
		context.sessions.register(session);
		if (last.capabilities.contains(Smb2SessionFlag.SMB2_SESSION_FLAG_ENCRYPT_DATA) || context.config.encryptShares) {
			try {
				session.startEncryption();
			} catch (RuntimeException e) {
				session.close();
				throw e;
			}
		}
		// A guest or anonymous session has no key to sign with.
		if (sessionKey != null && !session.guest) {
			// 3.1.1 servers take no unsigned request after logon; older ones when they require it.
			session.signingRequired = (context.serverSecurityMode & 2) != 0 || context.config.preferSigning || dialect == Dialect.SMB_3_1_1;
			if (dialect == Dialect.SMB_3_1_1) {
				session.signingKey = new SecretKeySpec(derive(sessionKey, SmbKdf.SIGNING_LABEL_311, hash), "AESCMAC");
			} else if (dialect.isSmb3()) {
				session.signingKey = new SecretKeySpec(derive(sessionKey, SmbKdf.SIGNING_LABEL_30, SmbKdf.SIGNING_CONTEXT_30), "AESCMAC");
			} else {
				session.signingKey = new SecretKeySpec(sessionKey, "HmacSHA256");
			}
		} else if ((context.serverSecurityMode & 2) != 0 && !session.guest) {
			throw new WrappedException3("The server requires signing, but the session has no key");
		}
		return session;
	}

	/** One SESSION_SETUP round trip; the reply keeps its request for the preauthentication hash. */
	public final SessionSetupPacket sessionSetup(byte[] token) {
		SessionSetupPacket request = new SessionSetupPacket(protocol.dialect, EnumSet.of(Smb2NegotiateSigning.SMB2_NEGOTIATE_SIGNING_ENABLED), EnumSet.noneOf(Smb2SessionFlag.class));
		request.securityBuffer = token;
		this.lastRequest = request;
		CancelableFuture future = context.send(request, sessionId == 0 ? null : this);
		Object reply;
		try {
			reply = future.get(context.config.sessionTimeoutMs, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			throw new WrappedException3(e);
		}
		if (!(reply instanceof SessionSetupPacket)) {
			ChunkParser error = (ChunkParser) reply;
			throw new NtStatusException((PacketHeader) error.getHeader(), "Session setup failed");
		}
		SessionSetupPacket response = (SessionSetupPacket) reply;
		return response;
	}

	/** The key a packet of this session is signed with, or null when it is not signed. */
	public final SecretKey signingKey(PacketHeader header, boolean outgoing) {
		if (signingKey == null) {
			return null;
		}
		// Outgoing requests are signed only when signing is on for the session.
		if (outgoing && !signingRequired) {
			return null;
		}
		return signingKey;
	}

	public final CancelableFuture send(ChunkParser request) throws ProtocolException4 {
		if (closed) {
			throw new ProtocolException4("Session " + sessionId + " is closed");
		}
		return context.send(request, this);
	}

	/** Connects to a share: a disk share gives an SmbTree, a pipe or printer share a SessionAdapter. */
	public final ConnectionBase open(String shareName) {
		SessionKey2 path = new SessionKey2(context.host, shareName, null);
		ChunkParser reply;
		try {
			reply = ConnectionBase.awaitResult(send(new SmbRequest(protocol.dialect, path, sessionId)), "Tree connect", path, StringTransform.DEFAULT, context.config.sessionTimeoutMs);
		} catch (ProtocolException4 e) {
			throw new WrappedException3(e);
		}
		Smb2TreeConnectResponse response = (Smb2TreeConnectResponse) reply;
		long treeId = ((PacketHeader) response.getHeader()).treeId;
		TreeConnectHandle tree = new TreeConnectHandle(treeId, path, this, context.config, this, context.trees, ColorMath.toEnumSet(response.shareFlags, ShareFlags.class));
		context.trees.register(new TimeStampValue(sessionId, treeId), tree);
		return response.shareType == 1 ? new SmbTree(path, tree) : new SessionAdapter(path, tree);
	}

	/** From now on the session's messages are encrypted; that needs an SMB 3 session of a user. */
	public final void startEncryption() {
		if (encryptionKey == null) {
			throw new WrappedException3("SMB3 encryption needs a logged-on user and SMB 3; " + protocol.dialect + " session " + Long.toHexString(sessionId) + " has no key");
		}
		encrypting = true;
	}

	/** The message in an SMB2 TRANSFORM_HEADER, encrypted with AES-128-GCM or AES-128-CCM. */
	public final byte[] encrypt(byte[] message) {
		byte[] frame = new byte[52 + message.length];
		frame[0] = (byte) 0xFD;
		frame[1] = 'S';
		frame[2] = 'M';
		frame[3] = 'B';
		boolean ccm = context.cipher == AeadCipherSuite.AES_128_CCM;
		byte[] nonce = new byte[ccm ? 11 : 12];
		new SecureRandom().nextBytes(nonce);
		System.arraycopy(nonce, 0, frame, 20, nonce.length);
		putInt(frame, 36, message.length);
		// Flags: encrypted.
		frame[42] = 1;
		putLong(frame, 44, sessionId);
		if (ccm) {
			byte[] tag = ccm(encryptionKey, nonce, java.util.Arrays.copyOfRange(frame, 20, 52), message, true);
			System.arraycopy(message, 0, frame, 52, message.length);
			System.arraycopy(tag, 0, frame, 4, 16);
			return frame;
		}
		try {
			Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
			gcm.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(encryptionKey, "AES"), new javax.crypto.spec.GCMParameterSpec(128, nonce));
			gcm.updateAAD(frame, 20, 32);
			byte[] sealed = gcm.doFinal(message);
			System.arraycopy(sealed, 0, frame, 52, message.length);
			System.arraycopy(sealed, message.length, frame, 4, 16);
			return frame;
		} catch (java.security.GeneralSecurityException e) {
			throw new WrappedException3(e);
		}
	}

	/** The message inside a TRANSFORM_HEADER from the server; a wrong tag fails. */
	public final byte[] decrypt(byte[] frame) throws ProtocolException4 {
		if (decryptionKey == null) {
			throw new ProtocolException4("Encrypted message for session " + Long.toHexString(sessionId) + ", which has no key");
		}
		int length = readInt(frame, 36);
		if (length < 0 || 52 + length > frame.length) {
			throw new ProtocolException4("Bad transform header");
		}
		if (context.cipher == AeadCipherSuite.AES_128_CCM) {
			byte[] message = java.util.Arrays.copyOfRange(frame, 52, 52 + length);
			byte[] tag = ccm(decryptionKey, java.util.Arrays.copyOfRange(frame, 20, 31), java.util.Arrays.copyOfRange(frame, 20, 52), message, false);
			if (!java.security.MessageDigest.isEqual(tag, java.util.Arrays.copyOfRange(frame, 4, 20))) {
				throw new ProtocolException4("Decryption failed: bad tag");
			}
			return message;
		}
		try {
			Cipher gcm = Cipher.getInstance("AES/GCM/NoPadding");
			gcm.init(Cipher.DECRYPT_MODE, new SecretKeySpec(decryptionKey, "AES"), new javax.crypto.spec.GCMParameterSpec(128, frame, 20, 12));
			gcm.updateAAD(frame, 20, 32);
			byte[] sealed = new byte[length + 16];
			System.arraycopy(frame, 52, sealed, 0, length);
			System.arraycopy(frame, 4, sealed, length, 16);
			return gcm.doFinal(sealed);
		} catch (java.security.GeneralSecurityException e) {
			throw new ProtocolException4("Decryption failed", e);
		}
	}

	/**
	 * AES-CCM (RFC 3610) with an 11-byte nonce and a 16-byte tag: the data is encrypted or
	 * decrypted in place and the tag over the plaintext and aad is returned.
	 */
	public static byte[] ccm(byte[] key, byte[] nonce, byte[] aad, byte[] data, boolean encrypt) {
		try {
			Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			byte[] counter = new byte[16];
			// Flags: L - 1 = 3, as the length field is 4 bytes.
			counter[0] = 3;
			System.arraycopy(nonce, 0, counter, 1, 11);
			byte[] s0 = aes.doFinal(counter);
			if (!encrypt) {
				ctr(aes, counter, data);
			}
			byte[] x = new byte[16];
			// B0: flags (aad present, tag of 16, L of 4), the nonce and the message length.
			x[0] = (byte) (64 | ((16 - 2) / 2) << 3 | 3);
			System.arraycopy(nonce, 0, x, 1, 11);
			x[12] = (byte) (data.length >>> 24);
			x[13] = (byte) (data.length >>> 16);
			x[14] = (byte) (data.length >>> 8);
			x[15] = (byte) data.length;
			x = aes.doFinal(x);
			byte[] header = new byte[2 + aad.length];
			header[0] = (byte) (aad.length >>> 8);
			header[1] = (byte) aad.length;
			System.arraycopy(aad, 0, header, 2, aad.length);
			x = cbcMac(aes, x, header);
			x = cbcMac(aes, x, data);
			if (encrypt) {
				ctr(aes, counter, data);
			}
			for (int i = 0; i < 16; i++) {
				x[i] ^= s0[i];
			}
			return x;
		} catch (java.security.GeneralSecurityException e) {
			throw new WrappedException3(e);
		}
	}

	private static byte[] cbcMac(Cipher aes, byte[] x, byte[] data) throws java.security.GeneralSecurityException {
		for (int at = 0; at < data.length; at += 16) {
			for (int i = 0; i < 16 && at + i < data.length; i++) {
				x[i] ^= data[at + i];
			}
			x = aes.doFinal(x);
		}
		return x;
	}

	private static void ctr(Cipher aes, byte[] counter, byte[] data) throws java.security.GeneralSecurityException {
		byte[] block = counter.clone();
		for (int at = 0, n = 1; at < data.length; at += 16, n++) {
			block[12] = (byte) (n >>> 24);
			block[13] = (byte) (n >>> 16);
			block[14] = (byte) (n >>> 8);
			block[15] = (byte) n;
			byte[] stream = aes.doFinal(block);
			for (int i = 0; i < 16 && at + i < data.length; i++) {
				data[at + i] ^= stream[i];
			}
		}
	}

	/** Disconnects the session's trees and logs off. */
	@Override
	public final void close() {
		if (closed) {
			return;
		}
		for (TreeConnectHandle tree : context.trees.ofSession(sessionId)) {
			try {
				tree.disconnect();
			} catch (Throwable ignored) {
			}
		}
		try {
			ConnectionBase.awaitResult(context.send(new LogoffRequest(protocol.dialect, sessionId), this), "Logoff", this, StringTransform.DEFAULT, context.config.sessionTimeoutMs);
		} catch (Throwable ignored) {
		}
		closed = true;
		context.sessions.remove(sessionId);
	}

	// NTLM and SPNEGO encoding.

	/** The time stamp (MsvAvTimestamp, 7) of an NTLM target info list, or 0. */
	public static long avTimestamp(byte[] targetInfo) {
		int i = 0;
		while (i + 4 <= targetInfo.length) {
			int id = readShort(targetInfo, i);
			int length = readShort(targetInfo, i + 2);
			if (id == 0) {
				break;
			}
			if (id == 7 && length == 8 && i + 12 <= targetInfo.length) {
				return readInt(targetInfo, i + 4) & 0xFFFFFFFFL | (long) readInt(targetInfo, i + 8) << 32;
			}
			i += 4 + length;
		}
		return 0L;
	}

	/** The NTLMSSP message inside a SPNEGO token, or the token itself when it is a bare one. */
	public static byte[] ntlmToken(byte[] token) {
		if (token == null) {
			return null;
		}
		for (int i = 0; i + 8 <= token.length; i++) {
			if (Arrays.equals(Arrays.copyOfRange(token, i, i + 8), NTLMSSP_SIGNATURE)) {
				return Arrays.copyOfRange(token, i, token.length);
			}
		}
		return null;
	}

	/** SPNEGO NegTokenInit offering NTLMSSP with its first message. */
	public static byte[] spnegoInit(byte[] ntlm) {
		byte[] mechTypes = der(0xa0, der(0x30, NTLMSSP_OID));
		byte[] mechToken = der(0xa2, der(0x04, ntlm));
		return der(0x60, concat(SPNEGO_OID, der(0xa0, der(0x30, concat(mechTypes, mechToken)))));
	}

	/** SPNEGO NegTokenResp carrying the next NTLMSSP message. */
	public static byte[] spnegoResponse(byte[] ntlm) {
		return der(0xa1, der(0x30, der(0xa2, der(0x04, ntlm))));
	}

	public static byte[] der(int tag, byte[] content) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(tag);
		int length = content.length;
		if (length < 0x80) {
			out.write(length);
		} else if (length < 0x100) {
			out.write(0x81);
			out.write(length);
		} else if (length < 0x10000) {
			out.write(0x82);
			out.write(length >> 8);
			out.write(length);
		} else {
			out.write(0x83);
			out.write(length >> 16);
			out.write(length >> 8);
			out.write(length);
		}
		out.write(content, 0, length);
		return out.toByteArray();
	}

	public static int putField(byte[] message, int at, int offset, byte[] value) {
		message[at] = (byte) value.length;
		message[at + 1] = (byte) (value.length >> 8);
		message[at + 2] = (byte) value.length;
		message[at + 3] = (byte) (value.length >> 8);
		putInt(message, at + 4, offset);
		System.arraycopy(value, 0, message, offset, value.length);
		return offset + value.length;
	}

	public static void putInt(byte[] b, int at, int value) {
		b[at] = (byte) value;
		b[at + 1] = (byte) (value >> 8);
		b[at + 2] = (byte) (value >> 16);
		b[at + 3] = (byte) (value >> 24);
	}

	public static void putLong(byte[] b, int at, long value) {
		putInt(b, at, (int) value);
		putInt(b, at + 4, (int) (value >>> 32));
	}

	public static int readInt(byte[] b, int at) {
		return b[at] & 0xFF | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
	}

	public static int readShort(byte[] b, int at) {
		return b[at] & 0xFF | (b[at + 1] & 0xFF) << 8;
	}

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	// MACs and the SMB 3 key derivation.

	public static byte[] hmac(String algorithm, byte[] key, byte[] data) {
		try {
			Mac mac = Mac.getInstance(algorithm);
			mac.init(new SecretKeySpec(key, algorithm));
			return mac.doFinal(data);
		} catch (java.security.GeneralSecurityException e) {
			throw new WrappedException3(e);
		}
	}

	/** SP800-108 counter mode with HMAC-SHA256, one round, a 128-bit key. */
	public static byte[] derive(byte[] key, byte[] label, byte[] context) {
		ByteArrayOutputStream input = new ByteArrayOutputStream();
		input.write(new byte[]{0, 0, 0, 1}, 0, 4);
		input.write(label, 0, label.length);
		input.write(0);
		input.write(context, 0, context.length);
		input.write(new byte[]{0, 0, 0, (byte) 128}, 0, 4);
		return Arrays.copyOf(hmac("HmacSHA256", key, input.toByteArray()), 16);
	}

	/** AES-CMAC (RFC 4493) of data under a 16-byte key. */
	public static byte[] aesCmac(byte[] key, byte[] data) {
		try {
			Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
			aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			byte[] k1 = doubled(aes.doFinal(new byte[16]));
			byte[] k2 = doubled(k1);
			int blocks = (data.length + 15) / 16;
			boolean complete = blocks > 0 && data.length % 16 == 0;
			if (blocks == 0) {
				blocks = 1;
			}
			byte[] last = new byte[16];
			int lastStart = (blocks - 1) * 16;
			if (complete) {
				for (int i = 0; i < 16; i++) {
					last[i] = (byte) (data[lastStart + i] ^ k1[i]);
				}
			} else {
				int rest = data.length - lastStart;
				System.arraycopy(data, lastStart, last, 0, rest);
				last[rest] = (byte) 0x80;
				for (int i = 0; i < 16; i++) {
					last[i] ^= k2[i];
				}
			}
			byte[] x = new byte[16];
			for (int b = 0; b < blocks - 1; b++) {
				for (int i = 0; i < 16; i++) {
					x[i] ^= data[b * 16 + i];
				}
				x = aes.doFinal(x);
			}
			for (int i = 0; i < 16; i++) {
				x[i] ^= last[i];
			}
			return aes.doFinal(x);
		} catch (java.security.GeneralSecurityException e) {
			throw new WrappedException3(e);
		}
	}

	private static byte[] doubled(byte[] block) {
		byte[] out = new byte[16];
		int carry = 0;
		for (int i = 15; i >= 0; i--) {
			int v = (block[i] & 0xFF) << 1 | carry;
			out[i] = (byte) v;
			carry = (block[i] & 0x80) != 0 ? 1 : 0;
		}
		if ((block[0] & 0x80) != 0) {
			out[15] ^= (byte) 0x87;
		}
		return out;
	}

	/** The SMB2 LOGOFF request. */
	public static final class LogoffRequest extends ChunkParser {
		public LogoffRequest(Dialect dialect, long sessionId) {
			super(4, dialect, Command.SMB2_LOGOFF, sessionId, 0L);
		}

		@Override
		public void writeBody(PacketWriter buffer) {
			buffer.putUInt16(this.structureSize);
			buffer.putReserved(2);
		}
	}
}
