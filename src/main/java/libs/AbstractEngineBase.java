/*
 * Abstract subclass of EngineBase that adds no members of its own.
 */
package libs;

public abstract class AbstractEngineBase extends EngineBase {}
