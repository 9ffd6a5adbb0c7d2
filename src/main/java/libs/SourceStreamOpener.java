/*
 * Opens the source file as a BoundedStream starting at the requested position, with the file's
 * size and lastModified passed as the stream's other two arguments, whatever the mode. As a result
 * callback it clears the stream held by the request context.
 */
package libs;

import java.io.InputStream;

public final class SourceStreamOpener implements KeyLookup, ResultCallback4 {
    public final byte mode;
    public final FileEntry7 source;

    public SourceStreamOpener(FileEntry7 source, byte mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final BoundedStream lookup(long position) {

        FileEntry7 file = source;

        switch (mode) {

            case 2:
            case 4:
                // openStream begins at the requested position, and size and lastModified are read
                // fresh from the same entry on each call.
                InputStream inputStream = file.openStream(position);
                long seekPosition = file.size;
                long remainingLength = file.lastModified;
                return new BoundedStream(inputStream, seekPosition, remainingLength);

            case 0:
            case 1:
                inputStream = file.openStream(position);
                seekPosition = file.size;
                remainingLength = file.lastModified;
                return new BoundedStream(inputStream, seekPosition, remainingLength);

            default:
                inputStream = file.openStream(position);
                seekPosition = file.size;
                remainingLength = file.lastModified;
                return new BoundedStream(inputStream, seekPosition, remainingLength);

        }

    }

    @Override
    public final void accept(RequestContext context) {
        // The thumbnail is shown: the context no longer holds a stream of the source to close.
        context.setStream(null);
    }

}
