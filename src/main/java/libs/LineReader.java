package libs;

import java.io.Closeable;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads lines of text from a file stream, buffering the bytes.
 */
public final class LineReader implements Closeable
{
    public final Charset charset;
    public final FileInputStream in;
    
    public byte[] buffer;
    public int pos;
    public int limit;
    
    /**
     * Creates a reader for the given stream; only the supported charset is accepted.
     */
    public LineReader(FileInputStream in, Charset charset)
    {
        // throw null raises NullPointerException for a missing charset.
        if (charset == null)
            throw null;
        
        // Only Charsets.ASCII is accepted; any other charset fails here.
        if (!charset.equals(Charsets.ASCII))
        {
            ErrorThrower.throwIllegalArgumentMessage("Unsupported encoding");
            throw null;
        }
        
        this.in = in;
        this.charset = charset;
        // A null buffer marks the reader closed, so close() and readLine() both check it.
        buffer = new byte[8192];
    }
    
    @Override
    /**
     * Closes the reader and the underlying stream.
     */
    public final void close() throws IOException
    {
        // Closing twice does nothing more: the second call finds the buffer null and skips the
        // stream.
        synchronized(in)
        {
            if (buffer != null)
            {
                buffer = null;
                in.close();
            }
        }
    }
    
    /**
     * Reads a line of text. A line ends at a line feed (\n).
     */
    public final String readLine() throws IOException
    {
        synchronized(in)
        {
            if (buffer == null)
                throw new IOException("LineReader is closed");
            
            // Read more data if we are at the end of the buffered data.
            int lineEnd = -1;
            if (pos >= limit)
            {
                int newLimit = in.read(buffer, 0, buffer.length);
                // End of stream with no buffered bytes throws EOFException rather than returning
                // null.
                if (newLimit == -1)
                    throw new EOFException();
                
                pos = 0;
                limit = newLimit;
            }
            
            // Try to find LF in the buffered data and return the line if successful.
            for (int i = pos; i != limit; ++i)
            {
                if (buffer[i] == '\n')
                {
                    lineEnd = i;
                    // Drops a CR right before the LF. The pos check stops an empty line from
                    // reading before its start. Example: "ab\r\n" at pos 0 gives end 2 and "ab".
                    int end = (lineEnd != pos && buffer[lineEnd - 1] == '\r') ? lineEnd - 1 : lineEnd;
                    String res = new String(buffer, pos, end - pos, charset.name());
                    pos = lineEnd + 1;
                    return res;
                }
            }
            
            // Let's anticipate up to 80 characters on top of those already read.
            DecodedByteString out = new DecodedByteString(this, (limit - pos) + 80);
            while (true)
            {
                int bytesCount = limit - pos;
                out.write(buffer, pos, bytesCount);
                
                // With limit -1, pos >= limit holds on the next call, so that call refills first.
                limit = -1;
                InputStream stream = in;
                int newPos = stream.read(buffer, 0, buffer.length);
                if (newPos == -1)
                    break;
                
                pos = 0;
                limit = newPos;
                
                for (int i = 0; i != limit; ++i)
                {
                    if (buffer[i] == '\n')
                    {
                        // pos is 0 here, so the length is just i.
                        int length = i - pos;
                        if (length > 0)
                            out.write(buffer, pos, length); //exclude \n
                        
                        pos = i + 1;
                        return out.toString();
                    }
                }
            }
            
            // End of stream before any LF throws EOFException; the bytes gathered for the partial
            // line are not returned.
            throw new EOFException();
        }
    }
}
