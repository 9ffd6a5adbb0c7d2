package libs;

import android.util.SparseArray;

/**
 * Holds one static SparseArray, made once by ColorMath.newSparseArray at class load.
 */
public abstract class SparseArrayHolder {
    public static final SparseArray cache = ColorMath.newSparseArray();
}
