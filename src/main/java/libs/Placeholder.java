/*
 * Declares an empty public class with no members of its own.
 */
package libs;

public class Placeholder
{
}
