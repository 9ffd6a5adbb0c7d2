/*
 * Drawable.ConstantState that forwards canApplyTheme and getChangingConfigurations to a wrapped
 * state and makes each newDrawable variant return a new VectorDrawableHolder whose delegate is the
 * matching drawable from the wrapped state.
 */
package libs;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;

public final class WrappedConstantState extends Drawable.ConstantState {
    public final Drawable.ConstantState wrapped;

    public WrappedConstantState(Drawable.ConstantState wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public final boolean canApplyTheme() {
        return wrapped.canApplyTheme();
    }

    @Override
    public final int getChangingConfigurations() {
        return wrapped.getChangingConfigurations();
    }

    @Override
    public final Drawable newDrawable() {
        VectorDrawableHolder holder = new VectorDrawableHolder();
        // The cast throws ClassCastException unless the wrapped state produces a VectorDrawable,
        // in all three newDrawable variants.
        holder.delegate = (VectorDrawable) wrapped.newDrawable();
        return holder;
    }

    @Override
    public final Drawable newDrawable(Resources res) {
        VectorDrawableHolder holder = new VectorDrawableHolder();
        holder.delegate = (VectorDrawable) wrapped.newDrawable(res);
        return holder;
    }

    @Override
    public final Drawable newDrawable(Resources res, Resources.Theme theme) {
        VectorDrawableHolder holder = new VectorDrawableHolder();
        holder.delegate = (VectorDrawable) wrapped.newDrawable(res, theme);
        return holder;
    }
}
