/*
 * Node whose element name is "text" and which keeps the Matrix last passed to apply, replacing any
 * earlier one.
 */
package libs;

import android.graphics.Matrix;

public final class TextShape extends TextContentNode implements MatrixApplier {
    public Matrix matrix;

    @Override
    public final String getElementName() {
        return "text";
    }

    @Override
    public final void apply(Matrix arg) {
        this.matrix = arg;
    }
}
