/*
 * Empty marker interface: implementing it adds a type and no methods.
 */
package libs;

public interface Marker15 {}
