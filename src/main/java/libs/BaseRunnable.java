/*
 * Abstract Runnable base that adds no members of its own.
 */
package libs;

public abstract class BaseRunnable implements Runnable {}
