/*
 * Declares an empty marker interface; implementing it adds no methods.
 */
package libs;

public interface Marker4 {}
