/*
 * Exposes a stream source through the Content interface, with kind choosing how the source is
 * read. readBytes drains the source into an OctetString, and getBytes calls readBytes, turning an
 * IOException into an unchecked EncoderException.
 */
package libs;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Kind 0 reads an Asn1StreamParser through a ChainedInputStream; every other kind treats the source itself
 * as a MemoryInputStream.
 */
public final class StreamContent implements Content
{
    public final byte kind;
    public final Object source;

    public StreamContent(Object source, byte k){
        super();
        kind = k;
        this.source = source;
    }

    @Override
    public final InputStream openStream(){
        switch(kind){
            case 0:{
                return new ChainedInputStream(((Asn1StreamParser) source));
            }
            default:{
                // Returns the very same stream object on every call, not a new stream.
                return (MemoryInputStream) source;
            }
        }
    }

    @Override
    public final OctetString getBytes() {
        // Both kinds go through readBytes. A failure becomes an EncoderException whose message
        // starts with "IOException converting stream to byte array: " and which keeps the original
        // as its cause.
        switch (kind){
            case 0:{
                OctetString bytes;
                try {
                    bytes = this.readBytes();
                } catch (IOException e) {
                    throw new EncoderException((StringUtils.appendMessage(e, new StringBuilder("IOException converting stream to byte array: "))), e, (byte) 0);
                }
                return bytes;
            }
            default:{
                OctetString bytes;
                try {
                    bytes = this.readBytes();
                } catch (IOException e) {
                    throw new EncoderException((StringUtils.appendMessage(e, new StringBuilder("IOException converting stream to byte array: "))), e, (byte) 0);
                }
                return bytes;
            }
        }
    }

    @Override
    public final OctetString readBytes() throws EOFException {
        switch (kind){
            case 0:{
                // Each call opens a new ChainedInputStream over the same parser and reads all of
                // it with AbstractKeyAgreement.readAll.
                return new ChunkedOctetString(AbstractKeyAgreement.readAll(openStream()));
            }
            default:{
                return new ByteArrayPart((((MemoryInputStream) source).toByteArray()));
            }
        }
    }
}
