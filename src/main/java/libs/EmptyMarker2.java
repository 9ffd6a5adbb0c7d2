/*
 * Declares an empty final class that holds no state or behaviour.
 */
package libs;

public final class EmptyMarker2 {}
