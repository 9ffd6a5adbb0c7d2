/*
 * Ten alignment values: none plus each Min/Mid/Max pairing of x with y.
 */
package libs;

public enum AspectRatioAlign {
    none,
    xMinYMin,
    xMidYMin,
    xMaxYMin,
    xMinYMid,
    xMidYMid,
    xMaxYMid,
    xMinYMax,
    xMidYMax,
    xMaxYMax;

}
