package libs;

/**
 * SdkVersionSelector's choice from API 19, picked before DrawableCompatJbMr1, whose work it
 * keeps; no member of it is used.
 */
public class DrawableCompatApi19 extends DrawableCompatJbMr1 {
}
