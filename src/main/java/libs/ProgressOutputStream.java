/*
 * Forwards every write and flush to the wrapped stream and, after each successful write, tells the
 * optional listener how many bytes went out. close reports completion only once the wrapped stream
 * has closed. Any failure, whether from the stream or the listener, reaches the caller as
 * ResumableInputException, and one that is already of that type passes through unchanged.
 */
package libs;

import com.fenbemex.ProgressListener;

import exceptions.ResumableInputException;

import java.io.InterruptedIOException;
import java.io.OutputStream;

public final class ProgressOutputStream extends ChunkedOutputStream
{
    /**
     * May be null; every notification checks it first.
     */
    public final ProgressListener progressListener;

    public ProgressOutputStream(OutputStream stream, ProgressListener progressListener, long totalSize)
    {
        super(stream);
        this.progressListener = progressListener;
    }

    @Override
    public final void close() throws ResumableInputException
    {
        try
        {
            super.close();
            if ( this.progressListener != null )
            {
                // onProgressDone runs only after super.close succeeded. A listener failure here is
                // wrapped like any other.
                this.progressListener.onProgressDone( "", false );
            }
        }
        catch ( Throwable error )
        {
            // Rethrowing as-is keeps a ResumableInputException raised by the stream from being
            // nested inside another one.
            if ( error instanceof ResumableInputException )
            {
                throw ( ResumableInputException ) error;
            }
            else
            {
                throw new ResumableInputException( StringUtils.describe( error ), error );
            }
        }
    }

    @Override
    public final void flush() throws ResumableInputException
    {
        try
        {
            super.flush();
        }
        catch ( Throwable error )
        {
            if (error instanceof ResumableInputException)
            {
                throw (ResumableInputException) error;
            }
            else
            {
                throw new ResumableInputException(StringUtils.describe(error), error);
            }
        }
    }

    @Override
    public final void write(int value) throws ResumableInputException
    {
        try
        {
            // The byte reaches the stream before the listener is told, so reported progress never
            // counts a byte the stream rejected.
            out.write(value);
            try
            {
                if ( progressListener != null )
                {
                    progressListener.onProgress(1L, -1L);
                }
            }
            catch ( Throwable ignored )
            {
                // A listener failure becomes InterruptedIOException, which the outer catch wraps,
                // so callers can tell it apart from a stream error by the cause's type.
                throw new InterruptedIOException();
            }
        }
        catch ( Throwable error )
        {
            if ( error instanceof ResumableInputException )
            {
                throw ( ResumableInputException ) error;
            }
            throw new ResumableInputException( StringUtils.describe( error ), error );
        }
    }

    @Override
    public final void write( byte[] b, int off, int len ) throws ResumableInputException
    {
        try
        {
            // Progress is reported as len, the number of bytes handed on, not the array size:
            // write(b, 10, 512) reports 512.
            out.write( b, off, len );
            try
            {
                if(this.progressListener != null)
                {
                    this.progressListener.onProgress( ( long ) len, -1L );
                }
            }
            catch ( Throwable ignored )
            {
                throw new InterruptedIOException();
            }
        }
        catch ( Throwable error )
        {
            if ( error instanceof ResumableInputException )
            {
                throw ( ResumableInputException ) error;
            }
            else
            {
                throw new ResumableInputException(StringUtils.describe(error), error);
            }
        }
    }
}
