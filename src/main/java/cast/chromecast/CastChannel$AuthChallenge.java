/*
 * Holds, parses and serializes a message with one optional enum field, hashAlgorithm, as field 1.
 * Any field it does not recognise is kept as raw bytes. The parsing constructor reads tags until
 * it meets a zero tag or one it cannot skip. It maps the wire enum to 1..3 and sends unmapped
 * values and other tags to an unknown-field buffer. getSerializedSize computes and caches the byte
 * count, and writeTo calls it before writing field 1 and then the unknown bytes. A memoized value
 * of -1 means not yet computed.
 */
package cast.chromecast;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

import libs.PathWriter;
import libs.CastChannelReader;
import libs.CastChannelMessage;
import libs.CastChannelParser;
import libs.AuthChallengeOrErrorBuilder;
import libs.UnknownFieldBuffer;
import libs.CastMode;
import libs.CastChannelEnums;

    public final class CastChannel$AuthChallenge extends CastChannelMessage {
        /**
         * Shared default with hashAlgorithm 2 and bitField0 clear, so writeTo emits nothing for
         * field 1 on it.
         */
        public static final CastChannel$AuthChallenge defaultInstance;
        public static final CastChannelParser parser;
        /**
         * Bit 0x1 marks hashAlgorithm as present. Only the parsing constructor sets it, and
         * writeTo and getSerializedSize skip field 1 while it is clear.
         */
        public int bitField0;
        public int hashAlgorithm;
        public byte memoizedIsInitialized;
        /**
         * Holds -1 until getSerializedSize stores the total. After that the cached value is
         * returned even if hashAlgorithm or bitField0 change.
         */
        public int memoizedSize;
        /**
         * Bytes of unrecognised fields and unmapped enum values. They are written after field 1,
         * so they are re-emitted as read.
         */
        public final CastMode unknownFields;

        static {
            // shared parser, selected by message index
            parser = new CastChannelParser((byte) 0);
            defaultInstance = new CastChannel$AuthChallenge();
            defaultInstance.hashAlgorithm = 2;
        }


        public CastChannel$AuthChallenge() {
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            this.unknownFields = CastMode.X;
        }

        public CastChannel$AuthChallenge(AuthChallengeOrErrorBuilder builder) {
            super(0);
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            // Unknown bytes come from the builder's defaults rather than CastMode.X.
            this.unknownFields = builder.defaults;
        }

        public CastChannel$AuthChallenge(final CastChannelReader input) {
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            try {
                // Reset before reading, so an input without field 1 leaves 2 with the presence bit
                // clear, the same as the default instance.
                this.hashAlgorithm = 2;
                final UnknownFieldBuffer buffer = new UnknownFieldBuffer();
                // Unknown tags and values are written through output into buffer. buffer.bytes()
                // later becomes unknownFields.
                final PathWriter output = PathWriter.forStream(buffer, 4096);
                try {
                    // marks the try block as throwing for the catch clauses below
                    if (false) {
                        throw (InvalidProtocolBufferException) null;
                    }
                    boolean done = false;
                    while (!done) {
                        // A tag of 0, or a tag that input.skipField does not take, ends the loop. Tag 8 is
                        // field 1 with wire type 0 (1 << 3 | 0).
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 8) {
                                // Example: rawValue 1 gives value 2 and sets bit 0x1. rawValue 5
                                // gives value 0, so tag 8 and 5 go to the unknown bytes and
                                // hashAlgorithm stays 2.
                                int rawValue = input.readEnum();
                                // wire values 0..2 map to 1..3, 0 marks an unknown value
                                int value;
                                if (rawValue != 0) {
                                    if (rawValue != 1) {
                                        if (rawValue != 2) {
                                            value = 0;
                                        } else {
                                            value = 3;
                                        }
                                    } else {
                                        value = 2;
                                    }
                                } else {
                                    value = 1;
                                }
                                // An unmapped wire value is written with its tag into the
                                // unknown-field output rather than dropped. writeTo then writes it
                                // back out unchanged.
                                if (value == 0) {
                                    output.writeVarint32(tag);
                                    output.writeVarint32(rawValue);
                                    continue;
                                }
                                this.bitField0 |= 0x1;
                                this.hashAlgorithm = value;
                                continue;
                            }
                            if (input.skipField(tag, output)) {
                                continue;
                            }
                        }
                        done = true;
                    }
                } catch (InvalidProtocolBufferException ex) {
                    throw ex;
                } catch (IOException ex) {
                    throw new InvalidProtocolBufferException(ex.getMessage());
                } finally {
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        // Any IOException from flushIfFull is swallowed. The inner finally still
                        // stores buffer.bytes(), so unknownFields is assigned on success and on
                        // failure alike.
                        output.flushIfFull();
                    } catch (IOException ignored) {}
                    finally {
                        this.unknownFields = buffer.bytes();
                    }
                }
            } catch (Throwable thrown) {
                // sneakyThrow never returns; the throw keyword only satisfies the compiler. It
                // lets the checked InvalidProtocolBufferException leave a constructor that
                // declares no exceptions.
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public final void writeTo(final PathWriter output) {
            // getSerializedSize() runs first so memoizedSize is filled before any bytes are written.
            this.getSerializedSize();
            if ((this.bitField0 & 0x1) == 0x1) {
                // hashAlgorithm holds the mapped value 1..3 and is converted back through
                // CastChannelEnums.wireValue before being written.
                output.writeIntField(1, CastChannelEnums.wireValue(this.hashAlgorithm));
            }
            output.writeBytes(this.unknownFields);
        }

        @Override
        public final boolean isInitialized() {
            // No field is required, so this always returns true and caches 1 on the first call.
            if (this.memoizedIsInitialized == 1) {
                return true;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public final int getSerializedSize() {
            int n = 0;
            final int memoizedSize = this.memoizedSize;
            if (memoizedSize != -1) {
                return memoizedSize;
            }
            if ((this.bitField0 & 0x1) == 0x1) {
                n = (0 + PathWriter.varintFieldSize(1, CastChannelEnums.wireValue(this.hashAlgorithm)));
            }
            // Example: with bit 0x1 clear and 3 unknown bytes the cached size is 3. With the bit
            // set it is varintFieldSize for field 1 plus 3.
            return this.memoizedSize = n + this.unknownFields.size();
        }

        // rethrows checked exceptions without declaring them
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
