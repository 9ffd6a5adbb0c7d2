/*
 * A ChannelHandler that can also be told to stop.
 */
package libs;

public interface Stoppable extends ChannelHandler {
    void stop();
}
