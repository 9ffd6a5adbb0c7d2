/*
 * Runs an SMB server's lifecycle and its network advertising. start3 binds a ServerSocket on the
 * set port and starts a DispatchRunnable on a named thread. The started flag stops the bind from
 * happening twice. registerService2 advertises a service through Android NsdManager and keeps each
 * registration listener in a shared list. stop clears the flag, stops the NetBios responder,
 * unregisters every listener, closes the socket and shuts down the executor. It ignores errors so
 * every later step still runs.
 */
package libs;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import com.fenbemex.services.SMBServerService;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SmbServiceAdvertiser
{
	public static final Logger2 LOG = new Logger2(SmbServiceAdvertiser.class.getSimpleName());
	public final android.content.Context context;
	public final ServerConfig sharedFolders;
	public final int port;
	/**
	 * Holds the registration listeners so stop can unregister them. It is only accessed while
	 * holding its own lock.
	 */
	public final ArrayList registrations;
	public final java.lang.String serverName;
	public final ArrayList shareNames;
	public final ExecutorService executor;
	/**
	 * Stops start3 from binding twice while the server is running.
	 */
	public final AtomicBoolean started;
	public NetBiosResponder listener;
	public ServerSocket serverSocket;

	public SmbServiceAdvertiser(final SMBServerService SMBServerService, ServerConfig config, int port, ArrayList shareNames, java.lang.String serverName)
	{
		this.started = new AtomicBoolean(false);
		this.registrations = new ArrayList();
		this.context = SMBServerService.getApplicationContext();
		this.sharedFolders = config;
		this.port = port;
		this.shareNames = shareNames;
		this.serverName = serverName;
		this.executor = Executors.newCachedThreadPool();
	}

	public final void registerService2(java.lang.String serviceType, java.lang.String instance)
	{
		try
		{
			final NsdServiceInfo info = new NsdServiceInfo();
			info.setServiceName(instance);
			info.setServiceType(serviceType);
			info.setPort(this.port);
			// The model attribute is added only for the device-info service type, and only on
			// devices that support service attributes.
			if(DeviceInfo.hasServiceAttributes() && "_device-info._tcp.".equals(serviceType))
				Platform.setModelAttribute(info);

			final MdnsRegistrationListener listener = new MdnsRegistrationListener();
			synchronized (this.registrations)
			{
				this.registrations.add(listener);
			}

			((NsdManager)this.context.getSystemService("servicediscovery")).registerService(info, 1, listener);
		}
		catch (Throwable e)
		{
			// Registration failures are only logged, so a caller cannot tell whether advertising
			// worked.
			LOG.error("Failed to register mDNS service: ".concat(serviceType), e);
		}
	}

	public final void start3() throws IOException
	{
		// getAndSet makes a second call a no-op until stop or a failed bind clears the flag.
		if(this.started.getAndSet(true)) return;
		try
		{
			this.serverSocket = new ServerSocket(this.port);
		}
		catch (IOException e)
		{
			// Cleared when the bind fails, so a later call can try again.
			this.started.set(false);
			throw e;
		}
		LOG.info(new java.lang.Object[]{"SMB Server started on port {}", this.port});
		// Listening runs on its own thread named "SMBServer-Listener", so start3 returns as soon
		// as the socket is bound.
		final Thread thread = new Thread(new DispatchRunnable(this, (byte)9), "SMBServer-Listener");
		thread.start();
	}

	public final void stop()
	{
		this.started.set(false);

		// The responder's flag is cleared before its socket is closed and its executor
		// interrupted. Any error here is ignored so the remaining steps still run.
		try
		{
			if(this.listener != null)
			{
				this.listener.running.set(false);
				if(this.listener.socket != null && !this.listener.socket.isClosed())
					this.listener.socket.close();

				this.listener.executor.shutdownNow();
			}
		}
		catch (Throwable e)
		{
		}

		// The unregister step is skipped when NsdManager is not available.
		if(DeviceInfo.hasNsdManager())
		{
			final NsdManager nsdManager = (NsdManager)this.context.getSystemService("servicediscovery");
			final ArrayList list = this.registrations;
			synchronized (list)
			{
				for (Iterator iterator = this.registrations.iterator(); iterator.hasNext();)
				{
					final java.lang.Object next = iterator.next();

					try
					{
						nsdManager.unregisterService((NsdManager.RegistrationListener)next);
					}
					catch (Throwable e)
					{
					}
				}

				// Cleared so a later stop does not unregister the same listeners again.
				this.registrations.clear();
			}
		}

		try
		{
			if(this.serverSocket != null)
				this.serverSocket.close();
		}
		catch (IOException e)
		{
			LOG.error("Error closing server socket", e);
		}

		// shutdownNow interrupts running tasks, and the executor cannot accept new ones
		// afterwards.
		this.executor.shutdownNow();
	}
}
