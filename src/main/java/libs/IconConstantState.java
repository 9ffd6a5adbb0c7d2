package libs;

import android.graphics.drawable.Drawable;

/** Lets the system make a fresh ProgressIconDrawable of the same type. */
public final class IconConstantState extends Drawable.ConstantState {
    public final ProgressIconDrawable owner;
    public int changingConfigurations;

    public IconConstantState(ProgressIconDrawable owner) {
        this.owner = owner;
    }

    @Override
    public Drawable newDrawable() {
        return new ProgressIconDrawable(owner.type);
    }

    @Override
    public int getChangingConfigurations() {
        return changingConfigurations;
    }
}
