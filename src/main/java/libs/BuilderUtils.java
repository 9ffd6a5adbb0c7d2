package libs;

/**
 * StringBuilder shortcuts for messages: a text after an indent, a value between two texts, and
 * texts joined onto a builder.
 */
public final class BuilderUtils {
	private BuilderUtils() {
	}

	/** A builder holding indent followed by text. */
	public static StringBuilder builderWith(String indent, String text) {
		return new StringBuilder(indent).append(text);
	}

	/** A builder holding prefix, the value, then suffix. */
	public static StringBuilder builderAround(long value, String prefix, String suffix) {
		return new StringBuilder(prefix).append(value).append(suffix);
	}

	/** The prefix followed by the value. */
	public static String withPrefix(long value, String prefix) {
		return prefix + value;
	}

	/** A builder starting with text. */
	public static StringBuilder newBuilder(String text) {
		return new StringBuilder(text);
	}

	/** The texts appended to the builder, as a string. */
	public static String concat(StringBuilder builder, String first, String second) {
		return builder.append(first).append(second).toString();
	}

	public static String join(StringBuilder builder, String first, String second, String third) {
		return builder.append(first).append(second).append(third).toString();
	}
}
