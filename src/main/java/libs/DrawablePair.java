/*
 * Mutable holder that pairs a normal icon drawable with a pressed one.
 */
package libs;

import android.graphics.drawable.Drawable;

public final class DrawablePair
{
    public Drawable normalIcon;
    public Drawable pressedIcon;
}
