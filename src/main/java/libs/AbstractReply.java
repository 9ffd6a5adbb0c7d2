/*
 * Abstract base type that adds no members of its own to IntentHelper.
 */
package libs;

public abstract class AbstractReply extends IntentHelper {
}
