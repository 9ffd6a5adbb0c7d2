/*
 * Turns a list of FontInfo items into rows of TypefacePreviewView, reusing recycled rows through a
 * StateHolder stored as the view tag. For each row it applies the font's typeface, or the theme
 * default when it has none. It copies the item's texts, path and size, and takes the row unit and
 * preview text from the owning FontViewerActivity. It then lays out the path text and recomputes
 * the row height, requesting layout only when that height changes.
 */
package libs;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import com.fenbemex.activities.FontViewerActivity;

import java.util.ArrayList;
import java.util.Locale;

public final class FontListAdapter extends ArrayAdapter {
    public final FontViewerActivity activity;

    public FontListAdapter(FontViewerActivity activity, android.content.Context context, ArrayList arrayList) {
        // The resource id -1 is never inflated, because getView builds every row in code.
        super(context, -1, arrayList);
        this.activity = activity;
    }

    @Override
    public final android.view.View getView(int i, android.view.View view, ViewGroup viewGroup) {
        StateHolder stateHolder;
        if (view == null) {
            StateHolder stateHolder1 = new StateHolder();
            TypefacePreviewView typefacePreviewView = new TypefacePreviewView(getContext());
            stateHolder1.holder = typefacePreviewView;
            // A width of -1 is MATCH_PARENT and a height of -2 is WRAP_CONTENT. The third argument
            // is the view type given to AbsListView.LayoutParams.
            typefacePreviewView.setLayoutParams(new AbsListView.LayoutParams(-1, -2, 16));
            ViewUtils.setBackground(stateHolder1.holder, ThemeUtils.getPopupListItemBackground());
            // Storing the holder as the tag lets a recycled view return it at the getTag call. Any
            // view passed back must therefore come from this adapter, or the cast fails.
            stateHolder1.holder.setTag(stateHolder1);
            stateHolder = stateHolder1;
            view = stateHolder1.holder;
        } else {
            stateHolder = (StateHolder) view.getTag();
        }
        FontInfo item = (FontInfo) getItem(i);
        TypefacePreviewView typefacePreviewView2 = stateHolder.holder;
        Typeface typeface = item.typeface;
        if (typeface == null) {
            typeface = ThemeUtils.defaultTypeface;
        }
        typefacePreviewView2.setTypeFace(typeface);
        TypefacePreviewView typefacePreviewView3 = stateHolder.holder;
        String str = item.name;
        // Upper-casing with Locale.ROOT keeps extensions such as "ttf" from picking up
        // locale-specific letters.
        String strUpperCase = item.file.extension.toUpperCase(Locale.ROOT);
        String str2 = item.family;
        String str3 = item.count;
        String strLink = item.file.getPath();
        long j = item.file.size;
        FontViewerActivity fontViewerActivity = this.activity;
        int i2 = fontViewerActivity.itemSize;
        String str4 = fontViewerActivity.previewText;
        typefacePreviewView3.title = StringUtils2.isEmpty(str) ? "Unknown" : str;
        typefacePreviewView3.modified = strUpperCase;
        typefacePreviewView3.name = StringUtils2.isEmpty(str2) ? "" : str2;
        typefacePreviewView3.extension = StringUtils2.isEmpty(str3) ? "" : str3;
        typefacePreviewView3.sizeBytes = j;
        // path receives the file path, and that path is the text laid out below.
        typefacePreviewView3.path = strLink;
        typefacePreviewView3.unit = i2;
        // An empty preview text leaves note unchanged, so a recycled row keeps the note from its
        // previous item.
        if (!StringUtils2.isEmpty(str4)) {
            typefacePreviewView3.note = str4;
        }
        TextPaint textPaint = typefacePreviewView3.secondaryPaint;
        int i3 = typefacePreviewView3.unit;
        // The title size is the unit scaled by 1.07 and truncated, so a unit of 30 gives 32.
        typefacePreviewView3.textSize = (int) (i3 * 1.07f);
        // When path is null, the layout field is not rebuilt and keeps whatever layout the row
        // already had.
        if (typefacePreviewView3.path != null) {
            // The secondary text is four fifths of the unit (30 gives 24.0), wrapped to
            // DisplayUtils.size10 * 30 pixels.
            textPaint.setTextSize((i3 * 4) / 5.0f);
            typefacePreviewView3.layout = GridItemView.createLayout(typefacePreviewView3.path, textPaint, DisplayUtils.size10 * 30, false);
        }
        int iHeight = TypefacePreviewView.DEFAULT_VALUE * 8;
        // The height is textSize + 5·unit + 8·DEFAULT_VALUE + the layout height. For example, with
        // unit 30, DEFAULT_VALUE 2 and a 40 px layout, it is 32 + 150 + 16 + 40 = 238, giving
        // offsetX 119.
        int i4 = typefacePreviewView3.textSize + (typefacePreviewView3.unit * 5) + iHeight;
        android.text.Layout layout = typefacePreviewView3.layout;
        int height = i4 + (layout != null ? layout.getHeight() : 0);
        // Requesting layout only on a real change avoids a layout pass for each row that keeps its
        // size.
        if (typefacePreviewView3.height != height) {
            typefacePreviewView3.height = height;
            typefacePreviewView3.offsetX = height / 2;
            typefacePreviewView3.requestLayout();
        }
        return view;
    }
}
