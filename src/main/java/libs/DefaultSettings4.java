/*
 * Declares a final SurrogateEscaper subtype that adds no members of its own.
 */
package libs;

public final class DefaultSettings4 extends SurrogateEscaper {

}
