/*
 * Records whether opening a channel succeeded. On failure it closes the channel held by each
 * registered listener, and it wakes any threads waiting on this object once the outcome is set.
 */
package libs;

import java.io.IOException;
import java.nio.channels.spi.AbstractInterruptibleChannel;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class ChannelOpenState
{
    public boolean opened = false;
    public boolean success = false;
    /**
     * complete casts every element to SocketChannelHolder, so only such holders may be added.
     */
    public final ArrayList listeners = new ArrayList();

    public final synchronized void complete(boolean success)
    {
        // Both flags are written under this object's lock before waiters are woken, so a woken
        // thread reads the final outcome.
        this.opened = true;
        this.success = success;
        Iterator iterator = this.listeners.iterator();

        // On failure every registered channel is closed
        while(iterator.hasNext()) {
            SocketChannelHolder holder = (SocketChannelHolder)iterator.next();
            AbstractInterruptibleChannel channel = holder.channel;
            if(!this.success) {
                if(LimbOps.isLoggable(5)) {
                    LimbOps.log("Channel could not be opened");
                }

                try {
                    // An IOException from close is ignored so that the remaining channels still
                    // get closed.
                    channel.close();
                } catch (IOException ignored) {
                    ;
                }
            }
        }

        // Needs the monitor to be held, which the synchronized modifier provides.
        this.notifyAll();
    }
}
