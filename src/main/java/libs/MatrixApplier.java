package libs;

import android.graphics.Matrix;

/**
 * A callback that applies a transformation to the given {@link Matrix}.
 */
public interface MatrixApplier {
    /**
     * Applies the transformation to the given {@link Matrix}.
     * @param out the matrix to apply the transformation to
     */
    void apply(Matrix out);
}
