/*
 * Exposes a Bluetooth connection, identified by a root path, as a network file system. Most file
 * operations normalize their paths and call connect. connect drops any existing client, loads the
 * saved connection parameters for the root path and opens a new BluetoothClient to the stored
 * host; failures are logged and rethrown as UnauthorizedException. On the main thread, listEntries
 * and openInputStream hand their work to a NetTaskRunner and block on its future. connect replaces
 * the shared connection field under the instance lock, and shutdown clears it after handing the
 * old client to a worker thread to disconnect.
 */
package libs;

import android.bluetooth.BluetoothAdapter;

import com.fenbemex.AppImpl;
import com.fenbemex.ProgressListener;

import com.fenbemex.beta.R;
import exceptions.NotExistsException;
import exceptions.NotPossibleException;
import exceptions.UnauthorizedException;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Properties;

public final class BluetoothProvider extends NetFileSystem
{
	/**
	 * Current client, or null; connect replaces it and shutdown clears it, so at most one is held
	 * at a time.
	 */
	public BluetoothClient connection;
	/**
	 * Passed to the entry lookup in connect to find the saved connection parameters.
	 */
	public final java.lang.String rootPath;

	public BluetoothProvider(java.lang.String path)
	{
		super();

		rootPath = path;
	}

	@Override
	public final FileEntry7 rename(FileEntry7 item, java.lang.String name)
	{
		java.lang.String parent = IoUtils.normalize(item.path);
		StringUtils.joinPath(StringUtils.getParent(parent), name);
		connect(item.getRootPath());
		throw null;
	}

	@Override
	public final java.lang.String getPath(FileEntry7 item)
	{
		return IoUtils.normalize(item.path);
	}

	@Override
	public final boolean isEnabled(boolean found)
	{
		return true;
	}

	@Override
	public final FileEntry7 createFile(ByteSource parent, long parentLastModfied, java.lang.String name, ProgressListener listener, Properties attributes, boolean tentative)
	{
		IoUtils.normalize(name);
		connect(StringUtils.getParent(name));
		throw null;
	}

	@Override
	public final InputStream openByPath(int mode, int flags, java.lang.String item)
	{
		return null;
	}

	@Override
	public final boolean isRestricted(boolean masked)
	{
		return false;
	}

	@Override
	public final FileEntry7 move(FileEntry7 item, java.lang.String newName, ProgressListener listener)
	{
		IoUtils.normalize(item.path);
		IoUtils.normalize(newName);

		connect(item.getRootPath());
		throw null;
	}

	@Override
	public final FileEntry7 listEntries(java.lang.String name, TypeProbe item)
	{
		try
		{
			// On the main thread the listing is queued as task code 2 with the name and probe, and
			// this call blocks on the runner's future for the result.
			if (IoUtils.isMainThread())
			{
				BackgroundTask2 runner = new NetTaskRunner(this);
				PathUtils.notifyTask(runner, 2, name, item);
				return (FileEntry7) runner.future.get();
			}
			else if (BluetoothAdapter.getDefaultAdapter().isEnabled())
			{
				connect(StringUtils.getParent(name));
				throw null;
			}
			else
			{
				// Off the main thread with the adapter disabled, no link can be made: a toast asks
				// the user to check the connection and null is returned.
				ToastUtils.show(R.string.check_connection);
				return null;
			}
		}
		catch (Throwable e)
		{
			// sneakyThrow lets checked exceptions from the future or from connect pass through
			// undeclared.
			throw sneakyThrow(e);
		}
	}

	@Override
	public final void shutdown(boolean force)
	{
		if(connection != null)
		{
			// The old client is captured before the field is cleared, so it is disconnected on a
			// worker thread instead of the caller's; errors from disconnect are ignored.
			final BluetoothClient client = connection; WorkerThread thread = new WorkerThread(() -> { try { client.disconnect(); } catch (Throwable ignored) { } });
			thread.start();
		}
		connection = null;
	}

	@Override
	public final java.lang.String resolvePath(java.lang.String name)
	{
		return IoUtils.normalize(name);
	}

	@Override
	public final InputStream openInputStream(int mode, long len, FileEntry7 item)
	{
		// Entries of size zero or less get no stream.
		if (item.size <= 0)
			return null;

		IoUtils.normalize(item.path);

		try
		{
			if (!IoUtils.isMainThread())
			{
				connect(item.getRootPath());
				throw null;
			}

			// Main-thread callers queue task code 0 with the item, length and mode, then wait for
			// the stream.
			BackgroundTask2 runner = new NetTaskRunner(this);
			PathUtils.notifyTask(runner, 0, item, len, mode);

			return (InputStream) runner.future.get();
		}
		catch (Exception e)
		{
			try
			{
				// For any failure except NotPossibleException, the current client is disconnected;
				// errors raised during this cleanup are swallowed so that the original failure is
				// the one logged.
				BluetoothClient nw = connection;
				if (nw != null && !(e instanceof NotPossibleException))
				{
					nw.disconnect();
					throw null;
				}
			}
			catch (Exception e2)
			{
			}
			Logger3.errorTagged("BTExplorer", StringUtils.getErrorMessage(e));
			return null;
		}

	}

	@Override
	public final int getBufferSize()
	{
		// 256 << 10 is 262144 bytes, a 256 KiB buffer.
		return 256 << 10;
	}

	@Override
	public final FileEntry7 createFolder(java.lang.String name, ProgressListener listener, int flags)
	{
		IoUtils.normalize(name);
		connect(StringUtils.getParent(name));
		throw null;
	}

	@Override
	public final LinkedHashMap getDefaultOptions()
	{
		// The only default option is encoding, with an empty value.
		java.util.LinkedHashMap opt = new LinkedHashMap();
		opt.put("encoding", "");
		return opt;
	}

	@Override
	public final boolean delete(FileEntry7 iRoot, int mode, ProgressListener listener, boolean ignore)
	{
		IoUtils.normalize(iRoot.path);
		connect(iRoot.getRootPath());
		throw null;
	}

	/**
	 * Synchronized so that concurrent callers cannot interleave tearing down and creating the
	 * shared connection.
	 */
	public final synchronized BluetoothClient connect(java.lang.String path)
	{
		try
		{
			// Any previous client is disconnected and dropped first, so each call starts from a
			// fresh link.
			if (this.connection != null)
			{
				try { this.connection.disconnect(); } catch (Throwable ignored) { }
				this.connection = null;
			}

			// Saved parameters for rootPath; if none exist, the call fails with
			// NotExistsException.
			FileEntry9 params = AppImpl.zipHelper.getEntry(14, rootPath);

			if (params == null)
				throw new NotExistsException();

			BluetoothClient btClient;
			try
			{
				// The field is set before connecting, so shutdown can reach a client that is still
				// connecting.
				this.connection = btClient = new BluetoothClient();
				params.loadProperties();
				btClient.pulse();
				this.connection.connect(params.source.getHost());
				throw null;
			}
			catch (Throwable e)
			{
				// Any failure while setting up the client is logged together with the parameter
				// source and rethrown as UnauthorizedException with the same message.
				java.lang.String errMsg = StringUtils.getErrorMessage(e);
				Logger3.errorTagged("BTExplorer", params.source + (errMsg));
				throw new UnauthorizedException(errMsg);
			}
		}
		catch (Throwable e)
		{
			// The outer catch passes NotExistsException and UnauthorizedException on unchanged.
			throw sneakyThrow(e);
		}
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast to T makes the compiler treat this throw as unchecked; the
		// RuntimeException return type lets callers write "throw sneakyThrow(e)" so flow analysis
		// sees the method end.
		throw (T) thrown;
	}

}
