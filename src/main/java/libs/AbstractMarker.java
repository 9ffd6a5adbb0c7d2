/*
 * Abstract base class declaring no members; only subclasses can be instantiated.
 */
package libs;

public abstract class AbstractMarker {}
