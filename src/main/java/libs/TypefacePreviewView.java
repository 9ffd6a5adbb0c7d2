/*
 * Draws a stacked typeface preview: a title, a detail line, a large letter A, three character-set
 * lines, a note line and an optional DynamicLayout, each lower line pushing baselineY down. Sizes
 * come from the public textSize and unit fields, and the measured height from height; the caller
 * must set all three before layout and drawing. setTypeFace stores the face used for the sample
 * lines and derives its style label.
 */
package libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.DynamicLayout;
import android.text.TextPaint;
import android.view.View;

/**
 * A view that previews a typeface with its name, details and sample text.
 */
public final class TypefacePreviewView extends View {

    public static final int DEFAULT_VALUE = 0;

    public final TextPaint primaryPaint;
    public final TextPaint secondaryPaint;

    public Typeface typeface = ThemeUtils.defaultTypeface;

    public String title = "";
    public String path;
    public String name;
    public String extension;
    public String style;
    public String modified;
    public String note;
    public long sizeBytes;
    public DynamicLayout layout;
    public int textSize;

    public final int secondaryColor;
    public final int primaryColor;
    public final int margin;
    public int offsetX;
    public int startX;
    public int baselineY;
    public int unit;
    /**
     * onMeasure uses this as the measured height; the width comes straight from the parent's spec.
     */
    public int height;

    public TypefacePreviewView(Context context) {
        super(context, null);

        secondaryColor = ThemeUtils.getColor("TEXT_GRID_SECONDARY", "#000000");
        primaryColor = ThemeUtils.getColor("TEXT_GRID_PRIMARY", "#000000");

        margin = DisplayUtils.size5;

        primaryPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        primaryPaint.setStrokeWidth(0);

        secondaryPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        secondaryPaint.setStrokeWidth(0);
        secondaryPaint.setTypeface(typeface);
        secondaryPaint.setColor(secondaryColor);
    }

    @Override
    public final void onDraw(final Canvas canvas) {
        // Position restarts on every draw, so baselineY is rebuilt each time.
        startX = margin * 2;
        baselineY = margin + textSize;

        primaryPaint.setTypeface(ThemeUtils.defaultTypeface);
        primaryPaint.setTextSize(textSize);
        primaryPaint.setColor(primaryColor);
        canvas.drawText(title, startX, baselineY, primaryPaint);
        // The next line drops by margin plus the detail size of two thirds textSize; e.g. textSize
        // 30 gives 20 px text and a step of margin + 20.
        baselineY += (margin + (textSize * 2 / 3));

        // Details
        primaryPaint.setTextSize(textSize * 2 / 3);
        // Detail fields are joined with spaces, ending with the formatted byte size.
        primaryPaint.setColor(secondaryColor);
        canvas.drawText(name + " " + extension + "  " + style + "   " + modified + "   " + DisplayUtils.formatSizeWithBytes(sizeBytes, false), startX, baselineY, primaryPaint);
        baselineY += margin + unit;

        // Sample
        primaryPaint.setTypeface(typeface);
        // The big A is drawn at 4.4 × unit in the previewed face, its baseline pushed down by half
        // that size; the character lines start offsetX to the right and keep this face.
        primaryPaint.setTextSize(unit * 4.4f);
        primaryPaint.setColor(primaryColor);
        canvas.drawText("A", startX + DisplayUtils.size5, baselineY + DisplayUtils.size5 + DisplayUtils.sizeTiny + (unit * 4.4f) / 2, primaryPaint);

        // Alphas
        primaryPaint.setTextSize(unit);
        canvas.drawText("abcdefghijklmnopqrstuvwxyz", startX + offsetX, baselineY, primaryPaint);
        baselineY += margin + unit;
        canvas.drawText("ABCDEFGHIJKLMNOPQRSTUVWXYZ", startX + offsetX, baselineY, primaryPaint);
        baselineY += margin + unit;
        canvas.drawText("0123456789 (?#$)[&|%]+,-/;=.*'^\"", startX + offsetX, baselineY, primaryPaint);
        baselineY += margin + DisplayUtils.size2 + unit;

        // Sample text (the menu's Enter text)
        primaryPaint.setTextSize((int) (unit * 1.3f));
        // The note is drawn at 1.3 × unit, truncated to int, still in the previewed face.
        canvas.drawText(note, startX, baselineY, primaryPaint);

        // The laid-out path, drawn below the sample text at x = size10.
        if (layout != null) {
            // layout draws at its own origin, so the canvas is translated and then restored around
            // it.
            baselineY += margin;
            canvas.save();
            canvas.translate(DisplayUtils.size10, baselineY);
            layout.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    public void setTypeFace(final Typeface typeFace) {
        typeface = typeFace;
        // Type
        final int style = typeface.getStyle();
        // Typeface style values 0 to 3 map to their names; any other value leaves the previous
        // label.
        switch (style) {
            case 0: this.style = "NORMAL"; break;
            case 1: this.style = "BOLD"; break;
            case 2: this.style = "ITALIC"; break;
            case 3: this.style = "BOLD_ITALIC"; break;
        }
    }

}
