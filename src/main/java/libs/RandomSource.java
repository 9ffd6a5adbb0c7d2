/*
 * Holds a RandomGenerator built over CastHelper((byte) 8); both constructors build it in the same
 * way.
 */
package libs;

public final class RandomSource {
    public RandomGenerator drbg;

    public RandomSource() {
        this.drbg = new RandomGenerator(new CastHelper((byte) 8));
    }

    public RandomSource(ConstructorMarker marker) {
        this();
    }
}
