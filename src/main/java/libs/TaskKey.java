package libs;

import java.util.ArrayList;

public final class TaskKey implements Comparable {
	public final String key;
	public final String name;
	public final String path;
	public final String source;
	public final String target;
	public final long size;
	public final long taskId;
	public final long updatedAt;
	public final String extra1;
	public final String extra2;
	public final String extra3;
	public final String title;
	public final boolean flagA;
	public final boolean flagB;
	public final boolean flagC;
	public final int kind;
	public final ArrayList entries;
	public final int hash;

	public TaskKey(long taskId, long size, long updatedAt,
				   String name, String path,
				   ArrayList entries,
				   String source, String target,
				   boolean flagA, boolean flagB, boolean flagC,
				   String extra1, String extra2, String extra3,
				   String title, int kind) {
		this.taskId = taskId;
		this.size = size;
		this.updatedAt = updatedAt;
		this.name = name;
		this.path = path;
		this.entries = entries;
		this.source = source;
		this.target = target;
		this.flagA = flagA;
		this.flagB = flagB;
		this.flagC = flagC;
		this.extra1 = extra1;
		this.extra2 = extra2;
		this.extra3 = extra3;
		// An empty title is replaced with "Title", and toString returns that.
		this.title = StringUtils2.isEmpty(title) ? "Title" : title;
		this.kind = kind;
		// The key joins the fields with '|' and a fixed "1|". entries is left out. Fields not
		// passed through nullToEmpty show up as "null" when null.
		String sj = new StringBuilder("com.fenbemex.ACTION_TASK|"
		)
				.append(taskId).append("|")
				.append(name).append("|")
				.append(TextCodec.nullToEmpty(path)).append("|")
				.append(TextCodec.nullToEmpty(source)).append("|")
				.append(target).append("|")
				.append(updatedAt).append("|")
				.append(flagA).append("|")
				.append(extra1).append("|")
				.append(TextCodec.nullToEmpty(extra2)).append("|")
				.append(TextCodec.nullToEmpty(title)).append("|").append("1|").append(kind).append("|")
				.append(extra3 != null ? TextCodec.nullToEmpty(extra3) : "").append("|").append(flagB).append("|").append(flagC).append("|")
				.append(size).toString();
		this.key = AppUtils4.compressString(sj);
		// The hash comes from the uncompressed string. Math.abs leaves Integer.MIN_VALUE negative.
		this.hash = Math.abs(StringUtils2.hashString(sj));
	}

	public final int compareTo(Object paramObject) {
		// Since both hashes are normally non-negative, their difference cannot overflow.
		return this.hash - ((TaskKey) paramObject).hash;
	}

	public final int hashCode() {
		return this.hash;
	}

	public final String toString() {
		return this.title;
	}


}
