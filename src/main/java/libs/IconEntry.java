/*
 * Mutable holder pairing a drawable icon and label with a FileEntry7.
 */
package libs;

import android.graphics.drawable.Drawable;

public final class IconEntry {
   public Drawable icon;
   public String label;
   public FileEntry7 item;


}
