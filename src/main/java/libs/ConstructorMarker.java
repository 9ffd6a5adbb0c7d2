package libs;

/**
 * The argument type that tells RandomSource's second constructor apart; RandomSource ignores
 * its value.
 */
public final class ConstructorMarker {
}
