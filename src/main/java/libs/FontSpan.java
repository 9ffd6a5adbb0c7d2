/*
 * Applies a chosen typeface, style bits, text size, text color and link color to a TextPaint
 * whenever spanned text is drawn, and writes the same settings into a Parcel. updateDrawState
 * works out the final typeface first and then imitates any bold or italic bits that typeface
 * cannot supply. writeToParcel does not write the typeface itself. It writes the current process
 * id, then an index into SharedState.entries, looked up or added through SharedState.dispatcher
 * while SharedState.lock is held. The index only has meaning together with that process id.
 */
package libs;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateLayout;

import java.util.ArrayList;

public final class FontSpan extends CharacterStyle implements Parcelable, UpdateLayout {
    /**
     * Style bits as read in updateDrawState: bit 1 asks for bold and bit 2 for italic.
     */
    public final int style;
    /**
     * Applied only when greater than zero; zero or a negative value keeps the paint's own size.
     */
    public final int textSize;
    public final ColorStateList textColor;
    /**
     * Read without a null test in both updateDrawState and writeToParcel, so a non-null list is
     * expected.
     */
    public final ColorStateList linkColor;
    public final Typeface typeface;

    public FontSpan(Typeface typeface, int style, int textSize, ColorStateList textColor, ColorStateList linkColor) {
        this.style = style;
        this.textSize = textSize;
        this.textColor = textColor;
        this.linkColor = linkColor;
        this.typeface = typeface;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final CharacterStyle getUnderlying() {
        return this;
    }

    @Override
    public final void updateDrawState(TextPaint ds) {
        Typeface tf = null;

        Typeface typeface = this.typeface;
        int style = this.style;

        // With no typeface of its own, the span merges its bits with the paint's current style.
        // For example, requesting 1 on an italic (2) paint gives 3. When style is 0 and typeface
        // is null, tf stays null and the paint's typeface is kept.
        if (typeface != null) {
            tf = Typeface.create(typeface, style);
        } else if (style != 0) {
            Typeface defaultTypeface = ds.getTypeface();
            int origStyle = defaultTypeface != null ? defaultTypeface.getStyle() : 0;
            style |= origStyle;

            if (defaultTypeface == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(defaultTypeface, style);
            }
        }

        if (tf != null) {
            // Emulate the style bits the resolved typeface lacks
            int add = style & ~tf.getStyle();
            if ((add & 1) != 0) {
                ds.setFakeBoldText(true);
            }
            if ((add & 2) != 0) {
                ds.setTextSkewX(-0.25f);
            }
            ds.setTypeface(tf);
        }

        if (textSize > 0) {
            ds.setTextSize(textSize);
        }

        if (textColor != null) {
            // The color is picked for the paint's drawableState, and 0 is the default when the
            // list has no match for that state.
            ds.setColor(textColor.getColorForState(ds.drawableState, 0));
        }
        ds.linkColor = this.linkColor.getColorForState(ds.drawableState, 0);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.style);
        dest.writeInt(this.textSize);

        if (this.textColor != null) {
            dest.writeInt(1);
            this.textColor.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }

        // The link color is always marked as present, using the same 1/0 presence flag written for
        // textColor.
        dest.writeInt(1);
        this.linkColor.writeToParcel(dest, flags);

        Typeface typeface = this.typeface;
        Object lock = SharedState.lock;
        int pid = android.os.Process.myPid();
        dest.writeInt(pid);

        // The typeface is written as a process-local index into a shared registry
        synchronized (SharedState.lock) {
            KeyedMap typefaceIndexMap = SharedState.dispatcher;
            // A typeface that is already registered reuses its index. A new one gets the list size
            // before it is added, so the first entry is 0, then 1, and so on, and the list and the
            // map stay in step under the lock.
            Integer index = (Integer) typefaceIndexMap.get(typeface);

            int typefaceId;
            if (index != null) {
                typefaceId = index;
            } else {
                ArrayList typefaceList = SharedState.entries;
                typefaceId = typefaceList.size();
                typefaceList.add(typeface);
                typefaceIndexMap.put(typeface, typefaceId);
            }
            dest.writeInt(typefaceId);
        }
    }
}
