package libs;

import android.content.ClipData;
import android.view.View;

/**
 * The drag-and-drop call of API 24, kept apart from the views that fall back to startDrag on
 * older releases.
 */
public final class DragCompat {
	private DragCompat() {
	}

	public static boolean startDragAndDrop(View view, ClipData data, View.DragShadowBuilder shadow, Object localState) {
		return view.startDragAndDrop(data, shadow, localState, 0);
	}
}
