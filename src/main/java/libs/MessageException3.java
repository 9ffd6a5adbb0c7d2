/*
 * Carries just a message, passed unchanged to LibraryException3's constructor.
 */
package libs;

public final class MessageException3 extends LibraryException3 {
    public MessageException3(String message) {
        super(message);
    }
}
