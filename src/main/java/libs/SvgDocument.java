package libs;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;

import java.util.ArrayList;

/**
 * A parsed SVG drawing (SvgParser) as Wrapper3 renders it: the root's size and viewBox and the
 * shapes in document order, each an android Path already in user space with its fill and stroke.
 * Gradients, patterns, text, clipping and masks are not drawn: this is a plain renderer, not a
 * full SVG engine.
 */
public final class SvgDocument {
    /** One filled and/or stroked outline; a null colour means that part is not painted. */
    public static final class Shape {
        public final Path path;
        public final Integer fill;
        public final Integer stroke;
        public final float strokeWidth;

        public Shape(Path path, Integer fill, Integer stroke, float strokeWidth) {
            this.path = path;
            this.fill = fill;
            this.stroke = stroke;
            this.strokeWidth = strokeWidth;
        }
    }

    public final SvgRoot root = new SvgRoot();
    public final ArrayList<Shape> shapes = new ArrayList<>();

    /**
     * Draws the shapes into a width x height picture. A viewBox is fitted centred, keeping its
     * aspect ratio; without one, the root's width and height are scaled to the picture.
     */
    public Picture renderToPicture(int width, int height, RenderOptions options) {
        Picture picture = new Picture();
        Canvas canvas = picture.beginRecording(width, height);
        ViewBox box = root.viewBox;
        if (box != null && box.width > 0 && box.height > 0) {
            float scale = Math.min(width / box.width, height / box.height);
            canvas.translate((width - box.width * scale) / 2f, (height - box.height * scale) / 2f);
            canvas.scale(scale, scale);
            canvas.translate(-box.minX, -box.minY);
        } else if (root.width != null && root.height != null && root.width.value > 0 && root.height.value > 0) {
            canvas.scale(width / root.width.value, height / root.height.value);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Shape shape : shapes) {
            if (shape.fill != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(shape.fill);
                canvas.drawPath(shape.path, paint);
            }
            if (shape.stroke != null && shape.strokeWidth > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(shape.strokeWidth);
                paint.setColor(shape.stroke);
                canvas.drawPath(shape.path, paint);
            }
        }
        picture.endRecording();
        return picture;
    }
}
