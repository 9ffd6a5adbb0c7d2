package libs;

/**
 * Data precomputed for a point and kept by its curve under a name (CurveParams.getPrecomputed),
 * such as the windowed-NAF tables of WnafPreCompInfo.
 */
public interface PrecomputedData {
}
