/*
 * Keeps a static registry of auto-tag threads keyed by integer id, and each thread also owns a
 * notification with the same id. addThread registers a thread and starts it, a stop intent cancels
 * one thread's notification and interrupts it, and onDestroy does the same for all of them. Every
 * access to the map holds the map's own lock.
 */
package com.fenbemex.services;

import android.content.Intent;

import com.fenbemex.AppImpl;

import java.util.HashMap;
import java.util.Iterator;

import libs.AppLogger;
import libs.AutoTagThread;
import libs.ErrorReporter2;
import libs.InterruptibleThread;
import libs.ManagedService;
import libs.MiXServiceConnection;
import libs.NotificationHelper;
import libs.StringUtils2;

public class TaggerService extends ManagedService {
    public static final HashMap threads = new HashMap();

    public static AutoTagThread getThread(int id) {
        AutoTagThread autoTagThread;
        synchronized (threads) {
            autoTagThread = (AutoTagThread) threads.get(id);
        }
        return autoTagThread;
    }

    /**
     * The thread is put in the map before it starts, so a stop request that arrives as soon as it
     * runs can find and interrupt it.
     */
    public static void addThread(int id, AutoTagThread thread) {
        synchronized (threads) {
            threads.put(id, thread);
        }
        thread.start();
    }

    @Override
    public final int getStartMode(Intent intent) {
        String action = intent.getAction();
        if ("action_thread_stop".equals(action)) {
            int id = intent.getIntExtra("thread_id", 0);
            // An id of 0 is treated as absent, and the intent falls through to return 1.
            if (id != 0) {
                try {
                    NotificationHelper.getManager().cancel(id);
                } catch (Throwable th) {
                }
                synchronized (threads) {
                    try {
                        InterruptibleThread thread = (AutoTagThread) threads.remove(Integer.valueOf(id));
                        if (thread != null) {
                            thread.interrupt();
                        }
                    } catch (Throwable th2) {
                        AppLogger.errorFormat("MiXService", "OHW", StringUtils2.toStackTrace(th2));
                    }
                    // Once the last thread is gone the method returns -1, and the service is
                    // unbound and stopped only when the wrapper reports it is not active.
                    if (threads.size() == 0) {
                        ErrorReporter2 wrapper = AppImpl.serviceWrapper;
                        if (!wrapper.isActive()) {
                            unbindAndStop(TaggerService.class, (MiXServiceConnection) wrapper.serviceConnection);
                        }
                        return -1;
                    }
                }
            }
        }
        return 1;
    }

    public final boolean hasRunningThreads() {
        synchronized (threads) {
            for (Object t : threads.values()) {
                // True as soon as one registered thread has its running flag set; an empty map
                // gives false.
                if (((AutoTagThread) t).running) {
                    return true;
                }
            }
            return false;
        }
    }

    @Override
    public final void onDestroy() {
        synchronized (threads) {
            try {
                Iterator it = threads.keySet().iterator();
                while (it.hasNext()) {
                    int id = ((Integer) it.next()).intValue();
                    if (id != 0) {
                        try {
                            NotificationHelper.getManager().cancel(id);
                        } catch (Throwable th) {
                        }
                        // getThread takes the same lock again, and Java monitors are reentrant, so
                        // this does not block inside the outer synchronized block.
                        AutoTagThread thread = getThread(id);
                        if (thread != null) {
                            thread.interrupt();
                        }
                    }
                    try {
                        // Each entry is removed through the iterator, including id 0 entries that
                        // get no cancel or interrupt, so the map is emptied without a
                        // ConcurrentModificationException.
                        it.remove();
                    } catch (Throwable th2) {
                        AppLogger.errorFormat("MiXService", "OD", StringUtils2.toStackTrace(th2));
                    }
                }
            } catch (Throwable th22) {
                AppLogger.errorFormat("MiXService", "OD2", StringUtils2.toStackTrace(th22));
            }
        }
        super.onDestroy();
    }
}
