package libs;

/**
 * SdkVersionSelector's choice from API 23, picked before DrawableCompatJbMr1, whose work it
 * keeps; no member of it is used.
 */
public class DrawableCompatApi23 extends DrawableCompatJbMr1 {
}
