/*
 * Manages one FTP data connection in passive mode, where openPassive binds a plain or TLS
 * listening socket, or in active mode, where setActiveTarget records the client's address for an
 * outgoing connect. Both modes share serverSocket, portAddress and portNumber, and each setup call
 * begins with resetSocket, so only one mode's state is live at a time. acceptData yields one data
 * socket and runs the TLS handshake and session-reuse check for SSL sockets. It clears a passive
 * listener after one accept, so each passive transfer needs a new openPassive.
 */
package libs;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;

// Handles FTP data sockets for both PASV and PORT FTP data connections.
public final class FtpDataChannel {
	public final SSLContext sslContext;
	public final java.lang.String host;
	public final java.lang.String label;
	/**
	 * Besides configuring the sockets, this makes acceptData reject any data session not
	 * negotiated as TLSv1.3.
	 */
	public final boolean requireTls;
	/**
	 * First port of the passive range; zero or below goes straight to a system-chosen port.
	 */
	public final int port;
	public ServerSocket serverSocket;
	public InetAddress portAddress;
	public int portNumber;

	public FtpDataChannel(java.lang.String targetHost, java.lang.String accountLabel, int port, SSLContext sslContext, boolean requireTls) {
		this.host = targetHost;
		this.label = accountLabel;
		this.port = port;
		this.sslContext = sslContext;
		this.requireTls = requireTls;
		this.resetSocket();
	}

	public final void resetSocket() {
		IoUtils.closeQuietly(this.serverSocket);
		this.serverSocket = null;
		this.portAddress = null;
		this.portNumber = 0;
	}

	public final int openPassive(boolean dataTls) {
		int selectedPort;
		this.resetSocket();
		try {
			ViewUtils.checkNetwork();
			boolean requireTlsOverride = this.requireTls;
			SSLContext context = this.sslContext;
			int preferredPort = this.port;

			// With preferredPort 50000, ports 50000 to 50099 are tried in turn, each bind failure
			// moving to the next, before falling back to port 0.
			if (preferredPort > 0) {
				int pasvPort = 0;
				
				while (pasvPort < 100) {
					selectedPort = preferredPort + pasvPort;

					try {
						if (dataTls) {
							this.serverSocket = context.getServerSocketFactory().createServerSocket();
							SocketFactory2.configureServerSocket((SSLServerSocket) this.serverSocket, requireTlsOverride);
							((SSLServerSocket) this.serverSocket).setUseClientMode(false);
							((SSLServerSocket) this.serverSocket).setWantClientAuth(false);
							((SSLServerSocket) this.serverSocket).setNeedClientAuth(false);
						} else {
							this.serverSocket = new ServerSocket();
						}

						this.serverSocket.setReuseAddress(true);
						this.serverSocket.bind(new InetSocketAddress(selectedPort), 5);
						return this.serverSocket.getLocalPort();
					} catch (Throwable e) {
						// Closes the failed socket so a half-set-up listener is not left open
						// before the next try.
						IoUtils.closeQuietly(this.serverSocket);
						++pasvPort;
					}
				}
			}

			if (dataTls) {
				this.serverSocket = context.getServerSocketFactory().createServerSocket();
				SocketFactory2.configureServerSocket((SSLServerSocket) this.serverSocket, requireTlsOverride);
				this.serverSocket.setReuseAddress(true);
				this.serverSocket.bind(new InetSocketAddress(0), 5);
			} else {
				this.serverSocket = new ServerSocket();
				this.serverSocket.setReuseAddress(true);
				this.serverSocket.bind(new InetSocketAddress(0), 5);
			}

			return this.serverSocket.getLocalPort();
		} catch (Throwable e) {
			// Any failure, including the network check, leaves no listener and returns 0 instead
			// of a port.
			AbstractBase.logError("PASV > " + StringUtils2.throwableToString(e));
			this.resetSocket();
			return 0;
		}
	}

	/**
	 * No connection is made here; acceptData connects later. Returns the given port unchanged.
	 */
	public final int setActiveTarget(InetAddress address, int port) {
		this.resetSocket();
		this.portAddress = address;
		this.portNumber = port;
		return port;
	}

	public final Socket acceptData(SSLSession clientSession) throws IOException {
		Socket dataSocket = null;

		// Passive takes priority, and the listener is reset after one accept attempt whether it
		// succeeded or not.
		if (this.serverSocket != null) {
			try {
				dataSocket = this.serverSocket.accept();
			} catch (Throwable e) {
				AbstractBase.logError("accepting socket > " + StringUtils2.throwableToString(e));
				dataSocket = null;
			}

			this.resetSocket();
		}

		// Active mode is tried only when no passive socket was obtained and a port above zero is
		// recorded.
		if (dataSocket == null && this.portAddress != null && this.portNumber > 0) {
			try {
				dataSocket = new Socket(this.portAddress, this.portNumber);
				ViewUtils.applySocketOptions(dataSocket);
			} catch (Throwable e) {
				AbstractBase.logError("Opening PORT socket failed > " + this.portAddress.toString() + ":" + this.portNumber);
				this.resetSocket();
				dataSocket = null;
			}

			if (dataSocket != null) {
				try {
					dataSocket.setSoTimeout(60000);
				} catch (Throwable e) {
					this.resetSocket();
					dataSocket = null;
				}
			}
		}

		// Only sockets accepted from a TLS listener get here; active-mode sockets are created as
		// plain Sockets.
		if (dataSocket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) dataSocket;
			try {
				SocketFactory2.prepareSocket(sslSocket, sslSocket.getInetAddress().getHostAddress(), this.requireTls, clientSession);
				sslSocket.startHandshake();

				if (this.requireTls && !"TLSv1.3".equals(sslSocket.getSession().getProtocol())) {
					ErrorThrower.throwIoMessage("TLSv1.3 required");
					return null;
				}
			} catch (IOException e) {
				IoUtils2.closeQuietly(sslSocket);
				throw e;
			}

			javax.net.ssl.SSLSession dataSession = sslSocket.getSession();
			byte[] clientSessionId = clientSession != null ? clientSession.getId() : null;
			byte[] dataSessionId = dataSession.getId();
			boolean sessionReused = dataSession.getValue("REUSE_CHECK") != null;

			// The data session passes if it holds REUSE_CHECK, shares a non-empty session id with
			// the control session, or has the same creation time; otherwise it is closed and a 522
			// reply is raised. A null clientSession skips the check.
			if (clientSession != null && !(sessionReused || ((clientSessionId != null && clientSessionId.length > 0 && Arrays.equals(clientSessionId, dataSessionId)) || clientSession.getCreationTime() == dataSession.getCreationTime()))) {
				java.lang.String s522 = "522 TLS session reuse required.";

				HashMap map = FtpCommand2.linkCache;

				AppLogger.warnTagged("SERVER", s522);

				try {
					sslSocket.close();
				} catch (IOException ignored) {
				}

				ErrorThrower.throwIoMessage(s522);
				return null;
			}
		} else if (dataSocket == null) {
			AbstractBase.logError("PORT mode error");
			this.resetSocket();
		}

		return dataSocket;
	}
}
