/*
 * Final, bodiless subclass that takes all behavior from BaseStub.
 */
package libs;

public final class DefaultStub
extends BaseStub {
}
