package libs;

import android.text.DynamicLayout;
import android.text.TextDirectionHeuristics;

/**
 * Sets on a DynamicLayout.Builder (API 28+) the same options that the older DynamicLayout
 * constructor takes: spacing multiplier 1 and extra 0, font padding included, no ellipsis, and
 * the first strong character deciding the direction.
 */
public final class BuilderCompat {
	private BuilderCompat() {
	}

	public static DynamicLayout.Builder withSpacing(DynamicLayout.Builder builder) {
		return builder.setLineSpacing(0f, 1f);
	}

	public static DynamicLayout.Builder withPadding(DynamicLayout.Builder builder) {
		return builder.setIncludePad(true);
	}

	public static DynamicLayout.Builder withEllipsis(DynamicLayout.Builder builder) {
		return builder.setEllipsize(null);
	}

	public static DynamicLayout.Builder withEllipsisWidth(DynamicLayout.Builder builder) {
		return builder.setEllipsizedWidth(0);
	}

	public static DynamicLayout.Builder withDirection(DynamicLayout.Builder builder) {
		return builder.setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR);
	}
}
