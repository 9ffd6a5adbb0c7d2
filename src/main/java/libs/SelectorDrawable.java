package libs;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import java.util.ArrayList;

/**
 * State list that the theme builds for its pressed and selected images. It keeps the states
 * added to it, so copy() can give another view its own list; fadeDuration, in milliseconds, fades
 * between the states (0 switches at once).
 */
public final class SelectorDrawable extends StateListDrawable {
	public final int fadeDuration;
	public final ArrayList<int[]> stateSets = new ArrayList<>();
	public final ArrayList<Drawable> drawables = new ArrayList<>();

	public SelectorDrawable(int fadeDuration) {
		this.fadeDuration = fadeDuration;
		if (fadeDuration > 0) {
			setEnterFadeDuration(fadeDuration);
			setExitFadeDuration(fadeDuration);
		}
	}

	@Override
	public void addState(int[] stateSet, Drawable drawable) {
		super.addState(stateSet, drawable);
		stateSets.add(stateSet);
		drawables.add(drawable);
	}

	/** A new list with the same states, each drawable copied so it keeps its own bounds and state. */
	public Drawable copy() {
		SelectorDrawable copy = new SelectorDrawable(fadeDuration);
		for (int i = 0; i < stateSets.size(); i++) {
			Drawable drawable = drawables.get(i);
			Drawable.ConstantState state = drawable == null ? null : drawable.getConstantState();
			copy.addState(stateSets.get(i), state != null ? state.newDrawable().mutate() : drawable);
		}
		return copy;
	}
}
