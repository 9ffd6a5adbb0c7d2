package libs;

import android.content.Context;
import android.widget.EdgeEffect;

/** Makes the platform overscroll glow that EdgeEffectCompat draws on API levels that have one. */
public final class EdgeEffectFactory {
    private EdgeEffectFactory() {
    }

    public static EdgeEffect create(Context context) {
        return new EdgeEffect(context);
    }
}
