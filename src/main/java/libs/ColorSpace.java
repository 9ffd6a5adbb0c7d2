/*
 * Lists two color spaces: sRGB and Display P3.
 */
package libs;

public enum ColorSpace {
    SRGB,
    DISPLAY_P3
}
