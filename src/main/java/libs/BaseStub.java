/*
 * Declares an empty abstract base class with no fields or methods.
 */
package libs;

public abstract class BaseStub {}
