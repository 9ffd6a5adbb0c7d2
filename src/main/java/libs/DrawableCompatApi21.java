package libs;

/**
 * SdkVersionSelector's choice from API 21, picked before DrawableCompatJbMr1, whose work it
 * keeps; no member of it is used.
 */
public class DrawableCompatApi21 extends DrawableCompatJbMr1 {
}
