/*
 * Holds the settings of one task as final fields and derives its identity from a '|'-joined string
 * of most of them. That string is stored compressed as key and hashed into hash, which both
 * hashCode and compareTo use. toString shows the title.
 */
package libs;

import java.util.ArrayList;

public final class TaskKey implements Comparable {
	public final String key;
	public final String name;
	public final String path;
	public final String source;
	public final String target;
	public final long timeBefore;
	public final long taskId;
	public final long size;
	public final String extra1;
	public final String extra2;
	public final String ver;
	public final String title;
	public final boolean regex;
	public final boolean flagB;
	public final boolean charging;
	public final int afterTask;
	public final ArrayList sources;
	public final int hash;

	public TaskKey(long taskId, long timeBefore, long size,
				   String name, String path,
				   ArrayList sources,
				   String source, String target,
				   boolean regex, boolean flagB, boolean charging,
				   String extra1, String extra2, String ver,
				   String title, int afterTask) {
		this.taskId = taskId;
		this.timeBefore = timeBefore;
		this.size = size;
		this.name = name;
		this.path = path;
		this.sources = sources;
		this.source = source;
		this.target = target;
		this.regex = regex;
		this.flagB = flagB;
		this.charging = charging;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.ver = ver;
		// An empty title is replaced by "Title" before it enters the key string.
		this.title = StringUtils2.isEmpty(title) ? "Title" : title;
		this.afterTask = afterTask;
		// The key joins the fields with '|' and a fixed "1|". sources is left out. Fields not
		// passed through orEmpty show up as "null" when null.
		String sj = new StringBuilder("com.fenbemex.ACTION_TASK|"
		)
				.append(taskId).append("|")
				.append(name).append("|")
				.append(IoUtils.orEmpty(path)).append("|")
				.append(IoUtils.orEmpty(source)).append("|")
				.append(target).append("|")
				.append(size).append("|")
				.append(regex).append("|")
				.append(extra1).append("|")
				.append(IoUtils.orEmpty(extra2)).append("|")
				.append(IoUtils.orEmpty(title)).append("|").append("1|").append(afterTask).append("|")
				.append(ver != null ? IoUtils.orEmpty(ver) : "").append("|").append(flagB).append("|").append(charging).append("|")
				.append(timeBefore).toString();
		// key holds the compressed form of the joined string, and hash is taken from the
		// uncompressed form.
		this.key = AppUtils4.compressString(sj);
		this.hash = Math.abs(StringUtils2.hashString(sj));
	}

	public final int compareTo(Object paramObject) {
		// Orders by subtracting the stored hashes, e.g. 5 against 9 gives -4; tasks with equal
		// hashes compare as equal.
		return this.hash - ((TaskKey) paramObject).hash;
	}

	public final int hashCode() {
		// Returns the hash computed once in the constructor, so nothing is recomputed here.
		return this.hash;
	}

	public final String toString() {
		// Shows the title, which is "Title" when an empty one was given.
		return this.title;
	}


}
