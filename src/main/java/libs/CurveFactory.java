package libs;

/** Builds the domain parameters of a named curve on first use. */
public interface CurveFactory {
    KeyParametersHolder create();
}
