/*
 * Wraps one cast connection to a device, using a protocol chosen by type, plus three single-thread
 * executors. Sessions are found through the static synchronized map keyed by id. getCurrent looks
 * up the id most recently set by any constructor. stop releases the protocol and shuts down all
 * three executors. buildShareUrls registers the file for this session before building its URLs.
 */
package libs;

import android.app.Activity;

import com.fenbemex.beta.R;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public final class CastSession {

	public static final Map sessions = Collections.synchronizedMap(new HashMap());
	/**
	 * Shared by every instance and overwritten by each new session's ip. getCurrent returns null
	 * until a session is stored under it.
	 */
	public static String currentId;
	public boolean running;
	public final String sessionId;
	public final DlnaController protocol;
	public final long timeoutMs;
	public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	public final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	public final Object lock = new Object();
	public final ExecutorService executor = Executors.newSingleThreadExecutor();
	public PlaybackListener listener;
	public ScheduledFuture timeoutTask;
	public String basePath;

	public CastSession(String type, String ip, int port, String streamUri, String serverUrl, String deviceId, String imageUri, long timeout)
	{
		sessionId = ip;
		currentId = ip;
		timeoutMs = timeout;

		// "0" and "2" both build a CastMediaSession, using serverUrl and streamUri respectively.
		// "1" builds a DlnaRenderer from imageUri, and any other type leaves protocol null.
		switch (type)
		{
			case "0":
				protocol = new CastMediaSession(ip, serverUrl, port, deviceId);
				return;
			case "1":
				protocol = new DlnaRenderer(imageUri);
				return;
			case "2":
				protocol = new CastMediaSession(ip, streamUri, port, deviceId);
				return;
			default:
				protocol = null;
				return;
		}
	}

	public static CastSession getCurrent()
	{
		synchronized (sessions)
		{
			return (CastSession) sessions.get(currentId);
		}
	}

	public static void showDialog(final Activity act, final FileEntry7 main, final long offset,
		final PlaybackListener listener)
	{
		final ScannerDialog dialog = new ScannerDialog(act, LocaleHelper.getString(R.string.cast),
													   LocaleHelper.getString(R.string.no_item), new Class[]{
			IconCache.class, DlnaScanner.class
		}, true, new CastDeviceCallback(main,
						offset, listener), new Object[]{
			"http"
		});

		dialog.showAlways = false;
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	public final void stop()
	{
		final ExecutorService ex1 = scheduler, ex2 = worker, ex3 = executor;

		try
		{
			// A null protocol makes this throw, which lands in the same logging path.
			protocol.release();
		}
		catch (Throwable e)
		{
			try
			{
				AppLogger.errorFormat("Cast", "STOP", StringUtils2.stackTrace(e));
			}
			catch (Throwable e1)
			{
				// If logging also fails, the executors are still shut down before the error is
				// rethrown.
				ex1.shutdownNow();
				ex2.shutdownNow();
				ex3.shutdownNow();
				throw e1;
			}
		}

		ex1.shutdownNow();
		ex2.shutdownNow();
		ex3.shutdownNow();
	}

	public final String[] buildShareUrls(FileEntry7 main)
	{
		HashSet setList = new HashSet();
		setList.add(main);

		HashSet setRet = new HashSet();
		setRet.add(sessionId);
		// Registers the file as shared with this session's id before any URL is handed out.
		ShareRegistry.register(setList, setRet);

		// Both URLs hang off basePath plus "/share"; the second adds ".cast.fileicon.png" to the
		// file path.
		return new String[]{
				StringUtils2.joinPath(StringBuilders.concat(new StringBuilder(), basePath, "/share"), main.getPath()),
				StringUtils2.joinPath(StringBuilders.concat(new StringBuilder(), basePath, "/share"), main.getPath()
				+ ".cast.fileicon.png")
		};

	}

	public final void notifyAndStart(FileEntry7 main, long offset, boolean enableCaptions, BaseFileModel d)
	{
		if (listener != null && d != null)
		{
			listener.onItemChanged(d, main);
		}

		// Playback runs on its own interruptible thread, after the listener has been told about
		// the item change.
		new InterruptibleThread(new CastPlaybackTask(
			this, enableCaptions, main, offset, null
		)).start();
	}

	public final void runInBackground()
	{

		CastSessionTask task = new CastSessionTask(this, (byte) 2);
		executor.execute(task);
	}

}
