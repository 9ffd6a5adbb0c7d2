/*
 * Final empty subclass of BaseStub that adds no members of its own.
 */
package libs;

public final class BaseStub2 extends BaseStub {}
