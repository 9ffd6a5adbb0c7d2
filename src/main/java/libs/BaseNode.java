/*
 * Abstract type that adds nothing to AppUtils.
 */
package libs;

public abstract class BaseNode extends AppUtils {}
