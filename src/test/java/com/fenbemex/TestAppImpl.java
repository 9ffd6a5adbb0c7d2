package com.fenbemex;

import android.app.QueuedWork;

import com.fenbemex.activities.BrowseActivity;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

import libs.TaskRunner;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The app as the tests start it (robolectric.properties). A browse screen updates the saved tasks one second
 * after it opens, on a thread of its own (BrowseActivity.delayedUpdate), and commits them. After each test,
 * Robolectric drops the settings writes still queued (QueuedWork); a commit queued then would wait for ever,
 * holding TaskScheduler's lock. So before that, each such update still sleeping runs now, and is waited for,
 * and the queued writes are done. A folder listing still running (BrowseActivity.startBrowseThread) is interrupted
 * (an interrupted listing posts no error) and waited for: a failed listing posts its error toast, which would
 * otherwise run in the next test's set-up, before its application exists (ShadowToast then fails).
 * Animation frames don't move the looper's clock (ShadowChoreographer paused): a browse screen's refresh
 * spinner would otherwise take the clock past the signing check (350 ms) while the screen opens. A frame
 * (layout, drawing, animation) comes when the clock moves 1 ms; until then a layout asked for holds the main
 * looper's other messages, so a plain idle() runs none of them (FileJobs.frame, until and step move the clock).
 * An action's waiting dialog (TaskRunner) still up when a test ends, its dismiss still queued, is dismissed then:
 * each test's looper numbers its sync barriers from the start again, so when a later test dismissed it, the old
 * window would take away the barrier of that test's own window with the same number, and that window's next frame
 * or removal would fail ("synchronization barrier token has not been posted").
 */
public class TestAppImpl extends AppImpl implements TestLifecycleApplication {
	private static final Set<Thread> GIVEN_UP = new HashSet<>();

	@Override
	public void beforeTest(Method method) {
		ShadowChoreographer.setPaused(true);
		ShadowChoreographer.setFrameDelay(java.time.Duration.ofMillis(1));
	}

	@Override
	public void prepareTest(Object test) {
	}

	@Override
	public void afterTest(Method method) {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().startsWith("BROWSE_THREAD_") && !GIVEN_UP.contains(thread)) {
				thread.interrupt();
				finish(thread);
				continue;
			}
			StackTraceElement[] frames = thread.getStackTrace();
			for (int i = 1; i < frames.length && !GIVEN_UP.contains(thread); i++) {
				if (frames[i].getMethodName().equals("delayedUpdate") && frames[i].getClassName().equals(BrowseActivity.class.getName())) {
					if (frames[i - 1].getMethodName().equals("sleep")) {
						thread.interrupt();
					}
					finish(thread);
					break;
				}
			}
		}
		QueuedWork.waitToFinish();
		TaskRunner.dismissDialog();
	}

	private static void finish(Thread thread) {
		try {
			thread.join(20000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (thread.isAlive()) {
			GIVEN_UP.add(thread);
		}
	}
}
