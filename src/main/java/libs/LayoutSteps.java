/*
 * Holds four mutable integer step sizes, each starting at a fixed default.
 */
package libs;

public final class LayoutSteps {
    public int smallStep = 10, mediumStep = 15, largeStep = 30, tinyStep = 5;
}
