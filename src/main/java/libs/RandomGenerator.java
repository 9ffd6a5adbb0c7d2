package libs;

/**
 * RandomSource's generator, built over a CastHelper (kind 8 there); no member of it is used.
 */
public class RandomGenerator {
    public final CastHelper source;

    public RandomGenerator(CastHelper source) {
        this.source = source;
    }
}
