/*
 * Stops duplicate-finding workers when asked, and interrupts all of them when the service is
 * destroyed. Workers live in the static threads map, keyed by thread id, and that id is also their
 * notification id. A stop intent cancels the notification, then removes and interrupts the worker.
 * Once the map is empty, the service unbinds and stops unless the task queue still reports a
 * duplicate run. findTaskId searches one worker's files for a matching hashKey.
 */
package com.fenbemex.services;

import android.content.Intent;

import com.fenbemex.AppImpl;

import java.util.HashMap;
import java.util.Iterator;

import libs.AppLogger;
import libs.DuplicateFile;
import libs.DuplicateGroup;
import libs.ManagedService;
import libs.MiXServiceConnection;
import libs.NotificationHelper;
import libs.StringUtils2;

/**
 * Tracks running DuplicateGroup workers by thread id. The same id is also used as the
 * notification id.
 */
public class DuplicatesService extends ManagedService {
	/**
	 * Raw map from Integer to DuplicateGroup. Every access locks on the map itself.
	 */
	public static final HashMap threads = new HashMap();

	@Override
	public final int getStartMode(Intent intent) {
		// Only the stop action does anything; every other action returns 1 at once.
		if (!"action_thread_stop".equals(intent.getAction())) {
			return 1;
		}

		int threadId = intent.getIntExtra("thread_id", 0);
		// A missing thread_id reads as 0 and is ignored.
		if (threadId == 0) {
			return 1;
		}

		try {
			NotificationHelper.getManager().cancel(threadId);
		} catch (Throwable ignored) {
		}

		synchronized (threads) {
			try {
				// Removed before the interrupt, so getThread no longer returns a worker that is
				// being stopped.
				DuplicateGroup worker = (DuplicateGroup) threads.remove(Integer.valueOf(threadId));
				if (worker != null) {
					worker.interrupt();
				}
			} catch (Throwable t) {
				AppLogger.errorFormat("MiXService", "OHW", StringUtils2.stackTraceOf(t));
			}
			// Checked while still holding the lock, so no worker can be added between the removal
			// and this test.
			if (threads.size() == 0) {
				if (!AppImpl.xiTaskQueue.isDuplicateRunning()) {
					unbindAndStop(DuplicatesService.class, (MiXServiceConnection) AppImpl.xiTaskQueue.target);
				}
				return -1;
			}
		}

		return 1;
	}

	@Override
	public final void onDestroy() {
		synchronized (threads) {
			try {
				Iterator iterator = threads.keySet().iterator();
				while (iterator.hasNext()) {
					// Entries with id 0 are removed without cancelling a notification or
					// interrupting anything.
					int threadId = (Integer) iterator.next();
					if (threadId != 0) {
						try {
							NotificationHelper.getManager().cancel(threadId);
						} catch (Throwable ignored) {
						}

						// getThread locks threads again; this is allowed because Java monitors are
						// reentrant.
						DuplicateGroup worker = getThread(threadId);
						if (worker != null) {
							worker.interrupt();
						}
					}

					try {
						// Removing through the iterator is the only way to shrink the map during
						// this loop without a ConcurrentModificationException.
						iterator.remove();
					} catch (Throwable t) {
						AppLogger.errorFormat("MiXService", "OD", StringUtils2.stackTraceOf(t));
					}
				}
			} catch (Throwable t) {
				AppLogger.errorFormat("MiXService", "OD2", StringUtils2.stackTraceOf(t));
			}
		}
		super.onDestroy();
	}

	public static DuplicateGroup getThread(int threadId) {
		synchronized (threads) {
			return (DuplicateGroup) threads.get(threadId);
		}
	}

	/**
	 * Scans the worker's filesById values in order while holding that map's lock, and returns the
	 * id of the first file whose hashKey equals taskId. It returns -1 if the worker is gone or no
	 * file matches; for example, a file with hashKey 7 and id 3 gives findTaskId(t, 7) == 3.
	 */
	public static int findTaskId(int threadId, int taskId) {
		DuplicateGroup worker = getThread(threadId);
		if (worker != null) {
			synchronized (worker.filesById) {
				Iterator iterator = worker.filesById.values().iterator();
				while (iterator.hasNext()) {
					DuplicateFile file = (DuplicateFile) iterator.next();
					if (file.hashKey == taskId) {
						return file.id;
					}
				}
			}
		}

		return -1;
	}
}
