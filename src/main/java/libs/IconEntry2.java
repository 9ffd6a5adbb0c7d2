/*
 * Mutable holder for a name, a drawable icon and a count.
 */
package libs;

import android.graphics.drawable.Drawable;

public final class IconEntry2 {
    public int count;
    public Drawable icon;
    public String name;
}
