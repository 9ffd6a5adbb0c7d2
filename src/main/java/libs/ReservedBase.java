/*
 * Empty abstract class with no members, usable only as a base type.
 */
package libs;

public abstract class ReservedBase {

}
