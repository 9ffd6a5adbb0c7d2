/*
 * Copies a fixed byte count out of the channel's shared buffer in chunks of at most bufferSize and
 * hands each chunk to writeChunk. It then queues a mode 0 ChannelTask and finishes the channel
 * when auto-close is set and the channel is drained. An IOException reports the error and calls
 * finish(true).
 */
package libs;

import java.io.IOException;

public final class StreamWriteTask extends ChannelThread {

    public final StreamChannel channel;
    public int remaining;

    public StreamWriteTask(StreamChannel channel, ChannelSource source, int remaining) {
        super(source);
        this.channel = channel;
        this.remaining = remaining;
    }

    @Override
    public final void transfer() {
        try {
            byte[] chunk = new byte[this.channel.config.bufferSize];
            while (this.remaining > 0) {
                int copyLen;
                synchronized (this.channel.buffer) {
                    // Length is the least of bytes still owed, chunk size and bytes left in the
                    // buffer. For example, 10000 owed, bufferSize 4096 and 1000 buffered gives
                    // 1000.
                    copyLen = Math.min(Math.min(this.remaining, chunk.length), this.channel.buffer.remaining());
                    this.channel.buffer.get(chunk, 0, copyLen);
                    this.remaining -= copyLen;
                }
                // Writing outside the buffer lock lets other threads use the buffer during the
                // write.
                this.channel.writeChunk(0, copyLen, chunk);
            }
            this.channel.executor.execute(new ChannelTask(this.channel, (byte) 0x0));
            if (this.channel.autoClose && this.channel.isDrained()) {
                this.channel.finish(false);
            }
        } catch (IOException exception) {
            this.channel.reportError("Channel I/O error", exception);
            this.channel.finish(true);
        }
    }
}
