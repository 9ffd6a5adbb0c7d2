package libs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.SecretKey;

/**
 * One TCP connection of the SMB2 client to a server (direct TCP on port 445: each message follows
 * a zero byte and its 24-bit length). It negotiates the dialect, sends requests with their message
 * ids, credit charges and signatures, and a reader thread hands every received packet through the
 * receive chain (compound split, signature check, credit grant, unknown ids, interim replies) to
 * the request that waits for it. open(credentials) logs a user on and gives the session. It
 * offers SMB 3 encryption (AES-128-GCM with 3.1.1, AES-128-CCM with 3.0 and 3.0.2).
 */
public final class Context3 implements Closeable, PacketReceiver, KeyedTransform {
	public static final Logger2 LOGGER = new Logger2(Context3.class.getSimpleName());

	/** STATUS_MORE_PROCESSING_REQUIRED, the session setup round trip that is not the last. */
	public static final long STATUS_MORE_PROCESSING_REQUIRED = 0xC0000016L;

	public final SmbConnection client;
	public final ServerConfig config;
	public final String host;
	public final int port;
	public final Socket socket;
	public final DataInputStream in;
	public final OutputStream out;
	public final PendingRequests pending = new PendingRequests();
	/** The request of each pending message id, which picks how its reply is read. */
	public final Map<Long, ChunkParser> requests = new HashMap<>();
	public final SessionTable sessions = new SessionTable();
	public final ResponseRegistry trees = new ResponseRegistry();
	/** The credits the server has granted and no request has used yet. */
	public final Semaphore credits = new Semaphore(1);
	public final AtomicLong nextMessageId = new AtomicLong();
	public final ReentrantLock sendLock = new ReentrantLock();
	public final PacketReceiver chain;
	public final UUID clientGuid = UUID.randomUUID();
	public final Thread reader;
	public NegotiatedProtocol protocol;
	public int serverSecurityMode;
	public EnumSet serverCapabilities;
	/** SMB 3.1.1: the cipher the server chose, or null. */
	public AeadCipherSuite cipher;
	/** SMB 3.1.1: the SHA-512 preauthentication hash of the negotiate exchange. */
	public byte[] preauthHash;
	public volatile boolean closed;

	public Context3(SmbConnection client, String host, int port) throws IOException {
		this.client = client;
		this.config = client.config;
		this.host = host;
		this.port = port;
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, port), (int) Math.min(Integer.MAX_VALUE, config.sessionTimeoutMs));
			s.setTcpNoDelay(true);
			s.setKeepAlive(true);
		} catch (IOException e) {
			IoUtils.closeQuietly(s);
			throw e;
		}
		this.socket = s;
		this.in = new DataInputStream(new BufferedInputStream(s.getInputStream(), 65536));
		this.out = new BufferedOutputStream(s.getOutputStream(), 65536);

		// Received packets pass these stages in turn and end in receive below.
		ChainedMessageWriter compound = new ChainedMessageWriter();
		SmbSigningHandler signing = new SmbSigningHandler(sessions, this);
		CreditGrantHandler grants = new CreditGrantHandler(this);
		ResponseHandler known = new ResponseHandler(pending);
		PacketReceiveHandler interim = new PacketReceiveHandler(pending);
		compound.next = signing;
		signing.next = grants;
		grants.next = known;
		known.next = interim;
		interim.next = this;
		this.chain = compound;

		this.reader = new Thread(this::readLoop, "SMB2 " + host);
		this.reader.setDaemon(true);
		this.reader.start();
		try {
			negotiate();
		} catch (RuntimeException e) {
			close();
			throw e;
		}
	}

	public final boolean isConnected() {
		return !closed && socket.isConnected() && !socket.isClosed();
	}

	/** Sends NEGOTIATE with the configured dialects and keeps what the server chose. */
	public final void negotiate() {
		List dialects = config.dialects != null && !config.dialects.isEmpty() ? config.dialects : SmbServerConnection.SUPPORTED_DIALECTS;
		NegotiateRequest request = new NegotiateRequest(dialects, clientGuid, config.signingEnabled);
		Smb2NegotiateResponse response = (Smb2NegotiateResponse) ConnectionBase.awaitResult(send(request, null), "Negotiate", host, StringTransform.DEFAULT, config.sessionTimeoutMs);
		Dialect dialect = response.dialect;
		if (dialect == null || dialect == Dialect.UNKNOWN || dialect == Dialect.SMB_2XX || !dialects.contains(dialect)) {
			throw new WrappedException3("Server chose no offered dialect: " + dialect);
		}
		this.serverSecurityMode = response.securityMode;
		this.serverCapabilities = response.capabilities;
		boolean largeMtu = dialect.supportsMultiCredit() && response.capabilities.contains(Smb2Capability.SMB2_GLOBAL_CAP_LARGE_MTU);
		// Without large MTU no request may carry more than 64 KiB.
		int limit = largeMtu ? Integer.MAX_VALUE : ChunkParser.SINGLE_CREDIT_PAYLOAD;
		this.protocol = new NegotiatedProtocol(dialect, Math.min(limit, response.maxTransactSize), Math.min(limit, response.maxReadSize), Math.min(limit, response.maxWriteSize), largeMtu);
		if (dialect == Dialect.SMB_3_1_1) {
			for (Object context : response.negotiateContexts) {
				if (context instanceof EncryptionCapabilities && ((EncryptionCapabilities) context).cipherList.contains(AeadCipherSuite.AES_128_GCM)) {
					this.cipher = AeadCipherSuite.AES_128_GCM;
				}
			}
			byte[] hash = new byte[64];
			hash = sha512(hash, sentBytes(request));
			this.preauthHash = sha512(hash, receivedBytes(response));
		}
	}

	/** The session of a user: a SESSION_SETUP exchange with NTLMv2 in SPNEGO. */
	public final ChannelHandle open(CipherSpec credentials) {
		return ChannelHandle.logon(this, credentials);
	}

	/** Sends request in session (null before logon), signed when the session signs. */
	public final CancelableFuture send(ChunkParser request, ChannelHandle session) {
		if (closed) {
			throw new WrappedException3("Connection to " + host + " is closed");
		}
		PacketHeader header = (PacketHeader) request.target;
		NegotiatedProtocol negotiated = this.protocol;
		int charge = 1;
		if (negotiated != null && negotiated.multiCredit) {
			charge = Math.max(1, (request.getSize() - 1) / ChunkParser.SINGLE_CREDIT_PAYLOAD + 1);
		}
		try {
			if (!credits.tryAcquire(charge, Math.max(1000L, config.sessionTimeoutMs), TimeUnit.MILLISECONDS)) {
				throw new WrappedException3("No credits left to send " + header.command);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new WrappedException3(e);
		}
		BlockingResultHolder holder = new BlockingResultHolder(String.valueOf(header.command));
		sendLock.lock();
		try {
			long messageId = nextMessageId.getAndAdd(charge);
			header.messageId = messageId;
			header.credits = charge;
			// Asking for more than the charge lets the window grow up to 256 credits.
			header.creditRequest = credits.availablePermits() < 256 ? Math.max(charge, 32) : charge;
			if (negotiated != null) {
				header.dialect = negotiated.dialect;
			}
			if (session != null) {
				header.sessionId = session.sessionId;
			}
			boolean encrypt = session != null && session.encrypting;
			// An encrypted message is not signed as well.
			SecretKey key = session != null && !encrypt ? session.signingKey(header, true) : null;
			if (key != null) {
				wrap(request, key);
			}
			PacketWriter buffer = new PacketWriter();
			request.write(buffer);
			byte[] message = buffer.toByteArray();
			if (key != null) {
				byte[] signature = sign(message, message.length, key);
				System.arraycopy(signature, 0, message, 48, 16);
			}
			PendingRequest waiting = new PendingRequest(messageId, holder);
			pending.lock.writeLock().lock();
			try {
				pending.map.put(messageId, waiting);
				synchronized (requests) {
					requests.put(messageId, request);
				}
			} finally {
				pending.lock.writeLock().unlock();
			}
			writeFrame(encrypt ? session.encrypt(message) : message);
			return new CancelableFuture(new ReplyFuture(holder), new CancelTask(this, request, session, waiting));
		} catch (IOException e) {
			close();
			throw new WrappedException3(e);
		} finally {
			sendLock.unlock();
		}
	}

	public final void writeFrame(byte[] message) throws IOException {
		out.write(0);
		out.write((message.length >>> 16) & 0xFF);
		out.write((message.length >>> 8) & 0xFF);
		out.write(message.length & 0xFF);
		out.write(message);
		out.flush();
	}

	/** Sends CANCEL for a request that waits; CANCEL takes no credit and gets no reply. */
	public final void cancel(ChunkParser request, ChannelHandle session, PendingRequest waiting) {
		PacketHeader header = (PacketHeader) request.target;
		Smb2CancelRequest cancel = new Smb2CancelRequest(header.dialect, header.sessionId, header.treeId, waiting.asyncId);
		PacketHeader cancelHeader = (PacketHeader) cancel.target;
		cancelHeader.messageId = waiting.asyncId != 0 ? 0 : header.messageId;
		cancelHeader.processId = 0;
		sendLock.lock();
		try {
			PacketWriter buffer = new PacketWriter();
			cancel.write(buffer);
			writeFrame(buffer.toByteArray());
		} catch (IOException e) {
			close();
		} finally {
			sendLock.unlock();
		}
		complete(waiting.messageId, null, new WrappedException3(header.command + " cancelled"));
	}

	public final void readLoop() {
		Throwable failure = null;
		try {
			while (!closed) {
				int type = in.read();
				if (type < 0) {
					break;
				}
				int length = (in.readUnsignedByte() << 16) | (in.readUnsignedByte() << 8) | in.readUnsignedByte();
				byte[] message = new byte[length];
				in.readFully(message);
				// Session keep-alives and other NetBIOS session messages carry no SMB2 packet.
				if (type != 0 || length < 64) {
					continue;
				}
				try {
					if (message[0] == (byte) 0xFD) {
						// A transform header: the session named in it decrypts the message.
						ChannelHandle session = length >= 52 ? sessions.find(ChannelHandle.readInt(message, 44) & 0xFFFFFFFFL | (long) ChannelHandle.readInt(message, 48) << 32) : null;
						if (session == null) {
							LOGGER.warn("Encrypted message for no known session");
							continue;
						}
						chain.receive(new ByteSequenceCopy(session.decrypt(message)));
						continue;
					}
					chain.receive(new Smb2Packet(message));
				} catch (BufferException e) {
					LOGGER.warn("Bad packet: {}", e);
				}
			}
		} catch (Throwable t) {
			failure = t;
		}
		if (!closed) {
			LOGGER.info("Connection to {} ended: {}", host, failure);
		}
		closed = true;
		IoUtils.closeQuietly(socket);
		// Whatever still waits fails now.
		List<Long> ids;
		pending.lock.readLock().lock();
		try {
			ids = new ArrayList<>(pending.map.keySet());
		} finally {
			pending.lock.readLock().unlock();
		}
		for (Long id : ids) {
			complete(id, null, new WrappedException3("Connection to " + host + " closed", failure instanceof Exception ? (Exception) failure : null));
		}
	}

	/** The last stage of the receive chain: the reply goes to the request that waits for it. */
	@Override
	public final void receive(Request4 packet) throws ProtocolException4 {
		PacketHeader header = (PacketHeader) packet.getHeader();
		if (!(packet instanceof Smb2Packet)) {
			// A packet that failed its signature check, or answers nothing that was sent.
			complete(header.messageId, null, new ProtocolException4("Packet signature verification failed for message " + header.messageId));
			return;
		}
		Smb2Packet smb2 = (Smb2Packet) packet;
		if (smb2.isOplockBreak()) {
			// No oplock or lease is ever asked for, so a break needs no answer.
			return;
		}
		ChunkParser request;
		synchronized (requests) {
			request = requests.get(header.messageId);
		}
		if (request == null) {
			return;
		}
		try {
			complete(header.messageId, Smb2Dispatcher.dispatch(request, smb2), null);
		} catch (Throwable t) {
			complete(header.messageId, null, t);
		}
	}

	public final void complete(long messageId, ChunkParser reply, Throwable failure) {
		PendingRequest waiting;
		pending.lock.writeLock().lock();
		try {
			waiting = pending.map.remove(messageId);
			synchronized (requests) {
				requests.remove(messageId);
			}
		} finally {
			pending.lock.writeLock().unlock();
		}
		if (waiting == null) {
			return;
		}
		BlockingResultHolder holder = waiting.result;
		holder.lock.lock();
		try {
			holder.value = reply;
			holder.failure = failure;
			holder.ready.signalAll();
		} finally {
			holder.lock.unlock();
		}
	}

	@Override
	public final void close() {
		if (closed) {
			return;
		}
		closed = true;
		IoUtils.closeQuietly(socket);
		client.connections.remove(this);
	}

	// Signing.

	/** The signature of the message's first length bytes, its signature field taken as zero. */
	public final byte[] sign(byte[] message, int length, SecretKey key) {
		byte[] copy = Arrays.copyOf(message, length);
		Arrays.fill(copy, 48, 64, (byte) 0);
		byte[] mac = "AESCMAC".equals(key.getAlgorithm()) ? ChannelHandle.aesCmac(key.getEncoded(), copy) : ChannelHandle.hmac("HmacSHA256", key.getEncoded(), copy);
		return Arrays.copyOf(mac, 16);
	}

	@Override
	public final boolean verify(Smb2Packet packet, SecretKey sessionKey) {
		PacketHeader header = (PacketHeader) packet.getHeader();
		byte[] bytes = packet.getBytes();
		int end = header.nextCommand > 0 ? Math.min(header.nextCommand, bytes.length) : bytes.length;
		return MessageDigest.isEqual(sign(bytes, end, sessionKey), header.signature);
	}

	/** Marks the request signed; send computes the signature once the message is written. */
	@Override
	public final ChunkParser wrap(ChunkParser backing, SecretKey sessionKey) {
		((PacketHeader) backing.target).flags |= PacketFlag.SMB2_FLAGS_SIGNED.value;
		return backing;
	}

	// SMB 3.1.1 preauthentication integrity.

	public static byte[] sha512(byte[] previous, byte[] message) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-512");
			digest.update(previous);
			digest.update(message);
			return digest.digest();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new WrappedException3(e);
		}
	}

	/** The bytes a request went out with. */
	public static byte[] sentBytes(ChunkParser request) {
		PacketWriter buffer = (PacketWriter) request.data;
		return Arrays.copyOfRange(buffer.buffer, ((PacketHeader) request.target).headerStart, buffer.writePosition);
	}

	/** The bytes a reply came in with. */
	public static byte[] receivedBytes(ChunkParser reply) {
		PacketWriter buffer = (PacketWriter) reply.data;
		PacketHeader header = (PacketHeader) reply.target;
		int end = header.nextCommand > 0 ? header.headerStart + header.nextCommand : buffer.writePosition;
		return Arrays.copyOfRange(buffer.buffer, header.headerStart, end);
	}

	/** The SMB2 NEGOTIATE request; 3.1.1 adds the preauthentication integrity context. */
	public static final class NegotiateRequest extends ChunkParser {
		public final List dialects;
		public final UUID clientGuid;
		public final boolean signingEnabled;

		public NegotiateRequest(List dialects, UUID clientGuid, boolean signingEnabled) {
			super(36, null, Command.SMB2_NEGOTIATE, 0L, 0L);
			this.dialects = dialects;
			this.clientGuid = clientGuid;
			this.signingEnabled = signingEnabled;
		}

		@Override
		public void writeBody(PacketWriter buffer) {
			boolean smb311 = dialects.contains(Dialect.SMB_3_1_1);
			buffer.putUInt16(this.structureSize);
			buffer.putUInt16(dialects.size());
			// Bit 1: signing enabled.
			buffer.putUInt16(signingEnabled ? 1 : 0);
			buffer.putReserved(2);
			buffer.putUInt32(Smb2Capability.SMB2_GLOBAL_CAP_LARGE_MTU.value | Smb2Capability.SMB2_GLOBAL_CAP_ENCRYPTION.value);
			buffer.putUInt64(clientGuid.getMostSignificantBits());
			buffer.putUInt64(clientGuid.getLeastSignificantBits());
			int contextOffsetAt = buffer.writePosition;
			// Negotiate context offset and count for 3.1.1, else the client start time (zero).
			buffer.putUInt64(0L);
			for (Object dialect : dialects) {
				buffer.putUInt16(((Dialect) dialect).value);
			}
			if (smb311) {
				int headerStart = ((PacketHeader) this.target).headerStart;
				while ((buffer.writePosition - headerStart) % 8 != 0) {
					buffer.putByte((byte) 0);
				}
				int contextOffset = buffer.writePosition - headerStart;
				byte[] salt = new byte[32];
				new SecureRandom().nextBytes(salt);
				// SMB2_PREAUTH_INTEGRITY_CAPABILITIES: one hash algorithm, SHA-512 (1), and a salt.
				buffer.putUInt16(1);
				buffer.putUInt16(6 + salt.length);
				buffer.putReserved(4);
				buffer.putUInt16(1);
				buffer.putUInt16(salt.length);
				buffer.putUInt16(1);
				buffer.putRawBytes(salt.length, salt);
				while ((buffer.writePosition - headerStart) % 8 != 0) {
					buffer.putByte((byte) 0);
				}
				// SMB2_ENCRYPTION_CAPABILITIES: AES-128-GCM, the cipher this client can use.
				buffer.putUInt16(2);
				buffer.putUInt16(4);
				buffer.putReserved(4);
				buffer.putUInt16(1);
				buffer.putUInt16((int) AeadCipherSuite.AES_128_GCM.getValue());
				int end = buffer.writePosition;
				buffer.writePosition = contextOffsetAt;
				buffer.putUInt32(contextOffset);
				buffer.putUInt16(2);
				buffer.putReserved(2);
				buffer.writePosition = end;
			}
		}
	}

	/** Waits on the holder that the reader fills. */
	public static final class ReplyFuture implements Future {
		public final BlockingResultHolder holder;

		public ReplyFuture(BlockingResultHolder holder) {
			this.holder = holder;
		}

		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			return false;
		}

		@Override
		public boolean isCancelled() {
			return false;
		}

		@Override
		public boolean isDone() {
			holder.lock.lock();
			try {
				return holder.value != null || holder.failure != null;
			} finally {
				holder.lock.unlock();
			}
		}

		@Override
		public Object get() throws ExecutionException {
			try {
				return holder.get(0L, TimeUnit.MILLISECONDS);
			} catch (Throwable e) {
				throw new ExecutionException(e);
			}
		}

		@Override
		public Object get(long timeout, TimeUnit unit) throws ExecutionException, TimeoutException {
			Object value;
			try {
				value = holder.get(Math.max(1L, timeout), unit);
			} catch (Throwable e) {
				throw new ExecutionException(e);
			}
			if (value == null) {
				throw new TimeoutException("No reply to " + holder + " in " + unit.toMillis(timeout) + " ms");
			}
			return value;
		}
	}

	/** Cancels one sent request. */
	public static final class CancelTask implements Cancellable {
		public final Context3 connection;
		public final ChunkParser request;
		public final ChannelHandle session;
		public final PendingRequest waiting;

		public CancelTask(Context3 connection, ChunkParser request, ChannelHandle session, PendingRequest waiting) {
			this.connection = connection;
			this.request = request;
			this.session = session;
			this.waiting = waiting;
		}

		@Override
		public void cancel() {
			connection.cancel(request, session, waiting);
		}
	}
}
