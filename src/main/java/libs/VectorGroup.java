/*
 * Vector node for the "group" element that keeps the last Matrix given to apply; it stores that
 * reference without copying it and stays null until apply is called.
 */
package libs;

import android.graphics.Matrix;

public class VectorGroup extends VectorNode implements MatrixApplier {

    public Matrix matrix;

    @Override
    public java.lang.String getElementName() {
        return "group";
    }

    @Override
    public final void apply(Matrix matrix) {
        this.matrix = matrix;
    }
}
