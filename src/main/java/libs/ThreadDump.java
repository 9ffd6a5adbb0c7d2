/*
 * Holds a named snapshot of a thread: its frame list, the Thread object and a thread name taken
 * from the DisplayRecord's mimeType field.
 */
package libs;

public final class ThreadDump {
	public final java.lang.String name;
	public final java.util.List frames;
	public final java.lang.String threadName;
	public final Thread thread;

	public ThreadDump(java.lang.String name, java.util.List frames, DisplayRecord info, Thread thread) {
		this.name = name;
		this.frames = frames;
		// info and frames must not be null, since the constructor reads both.
		this.threadName = info.mimeType;
		this.thread = thread;
		long[] slots = new long[frames.size() + 1];
		slots[slots.length - 1] = 0;
	}
}
