/*
 * Holds an int count beside a ReentrantLock; the class itself uses neither.
 */
package libs;

import java.util.concurrent.locks.ReentrantLock;

public final class LockedCounter
{
	public int count;
	public final ReentrantLock lock = new ReentrantLock();
}
