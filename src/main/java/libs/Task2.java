/*
 * Declares a single action with no arguments and no result.
 */
package libs;

public interface Task2
{
    void execute();
}
