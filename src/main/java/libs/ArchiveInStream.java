package libs;

import com.fenbemex.addons.Archive$InStreamListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * Random-access view over one archive entry. It reads forward from a lazily opened stream and
 * reopens the stream to move backwards. It is read-only: setLength and write do nothing.
 */
public final class ArchiveInStream implements Archive$InStreamListener
{
    public long position;
    public InputStream stream;
    public final ArchiveFileSystem2 item;
    public final FileEntry7 source;

    public ArchiveInStream(final ArchiveFileSystem2 xItem, final FileEntry7 xStream)
    {
        this.item = xItem;
        this.source = xStream;
    }

    @Override
    public void close()
    {
        IoUtils.closeQuietly(this.stream);
        this.stream = null;
        this.position = 0L;
    }

    @Override
    public long getFilePointer()
    {
        return this.position;
    }

    @Override
    public InputStream getInputStream(final java.lang.String path)
    {
        return null;
    }

    @Override
    public long length()
    {
        return this.source.size;
    }

    @Override
    public int read(final byte[] buffer, final int offset, final int count) throws IOException
    {
        // The 0 only takes effect when no stream is open. Otherwise the open stream carries on
        // from position, which seek has already set.
        final int read = this.openStreamAt(0).read(buffer, offset, count);
        if (read > 0)
        {
            // End of data (-1) and empty reads leave the pointer unchanged.
            this.position += read;
        }
        return read;
    }

    @Override
    public void seek(final long position) throws IOException
    {
        if (this.position == position)
        {
            return;
        }
        // Forward moves on an open stream skip bytes; anything else reopens the stream at the
        // target. Example: at 100, seeking 150 skips 50, while seeking 40 reopens at 40.
        if ((this.stream != null) && (position >= 0) && (position >= this.position))
        {
            IoUtils3.skipFully(this.stream, position - this.position);
        }
        else
        {
            // close resets position to 0, and the assignment below then sets the real target.
            this.close();
            this.openStreamAt(position);
        }
        this.position = position;
    }

    public InputStream openStreamAt(final long position)
    {
        final ArchiveFileSystem2 handler = this.item;
        if (this.stream == null)
        {
            try
            {
                // When the archive size is known, offsets at or past it get an empty stream
                // instead of opening the source.
                if ((handler.getArchiveInfo().size > 0L) && (position >= handler.getArchiveInfo().size))
                {
                    this.stream = new ByteStream(new byte[0]);
                }
                else
                {
                    this.stream = this.source.openStream(position);
                }
            }
            catch (final Throwable ignore)
            {
            }
        }
        if (this.stream != null)
        {
            return this.stream;
        }
        ErrorThrower.throwIoMessage("NULL!");
        return null;
    }

    @Override
    public void setLength(final long length)
    {
    }

    @Override
    public void write(final byte[] buffer, final int offset, final int count)
    {
    }
}
