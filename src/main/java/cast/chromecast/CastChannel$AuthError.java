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

    /**
     * Message with one enum field, errorType, as field 1. Unlike AuthChallenge, the field is
     * required: isInitialized() fails while bit 0x1 is clear.
     */
    public final class CastChannel$AuthError extends CastChannelMessage {
        public static final CastChannel$AuthError defaultInstance;
        public static final CastChannelParser parser;
        public int bitField0;
        public int errorType;
        public byte memoizedIsInitialized;
        public int memoizedSize;
        public final CastMode unknownFields;

        static {
            // shared parser, selected by message index
            parser = new CastChannelParser((byte) 1);
            defaultInstance = new CastChannel$AuthError();
            // The default of 1 is what the parser stores for wire value 0.
            defaultInstance.errorType = 1;
        }

        public CastChannel$AuthError(final AuthChallengeOrErrorBuilder builder) {
            super(0);
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            this.unknownFields = builder.defaults;
        }

        public CastChannel$AuthError() {
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            this.unknownFields = CastMode.X;
        }

        /**
         * Parsing constructor. errorType is reset to 1 first, so a message without field 1 keeps 1
         * with its presence bit clear, and isInitialized() then reports it uninitialized.
         */
        public CastChannel$AuthError(final CastChannelReader input) {
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            try {
                this.errorType = 1;
                final UnknownFieldBuffer buffer = new UnknownFieldBuffer();
                final PathWriter output = PathWriter.forStream(buffer, 4096);
                try {
                    // marks the try block as throwing for the catch clauses below
                    if (false) {
                        throw (InvalidProtocolBufferException) null;
                    }
                    boolean done = false;
                    while (!done) {
                        // A tag of 0, or a tag that input.skipField does not take, ends the loop. Tag 8 is
                        // field 1 as a varint.
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 8) {
                                int rawValue = input.readEnum();
                                // wire values 0..2 map to 1..3, 0 marks an unknown value
                                int value;
                                if (rawValue != 0) {
                                    // The value starts at 2 for wire value 1 and is overwritten
                                    // for 2 or for any unmapped value.
                                    value = 2;
                                    if (rawValue != 1) {
                                        if (rawValue != 2) {
                                            value = 0;
                                        } else {
                                            value = 3;
                                        }
                                    }
                                } else {
                                    value = 1;
                                }
                                // An unmapped value goes into the unknown fields with its tag. It
                                // does not set the presence bit, so isInitialized() can still fail.
                                if (value == 0) {
                                    output.writeVarint32(tag);
                                    output.writeVarint32(rawValue);
                                    continue;
                                }
                                this.bitField0 |= 0x1;
                                this.errorType = value;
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
                    // Only the exception message survives the conversion to InvalidProtocolBufferException.
                    throw new InvalidProtocolBufferException(ex.getMessage());
                } finally {
                    try {
                        if (false) {
                            throw (IOException) null;
                        }
                        output.flushIfFull();
                    } catch (IOException ignored) {}
                    finally {
                        // This is assigned in finally, so it is set on both normal and failing
                        // exits.
                        this.unknownFields = buffer.bytes();
                    }
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @Override
        public final void writeTo(final PathWriter output) {
            // The size is computed before writing, filling memoizedSize.
            this.getSerializedSize();
            if ((this.bitField0 & 0x1) == 0x1) {
                output.writeIntField(1, CastChannelEnums.wireValue(this.errorType));
            }
            output.writeBytes(this.unknownFields);
        }

        @Override
        public final boolean isInitialized() {
            final byte memoizedIsInitialized = this.memoizedIsInitialized;
            if (memoizedIsInitialized == 1) {
                return true;
            }
            if (memoizedIsInitialized == 0) {
                return false;
            }
            if ((this.bitField0 & 0x1) == 0x1) {
                this.memoizedIsInitialized = 1;
                return true;
            }
            this.memoizedIsInitialized = 0;
            return false;
        }

        @Override
        public final int getSerializedSize() {
            int n = 0;
            final int memoizedSize = this.memoizedSize;
            if (memoizedSize != -1) {
                return memoizedSize;
            }
            if ((this.bitField0 & 0x1) == 0x1) {
                n = (0 + PathWriter.varintFieldSize(1, CastChannelEnums.wireValue(this.errorType)));
            }
            return this.memoizedSize = n + this.unknownFields.size();
        }

        // rethrows checked exceptions without declaring them
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
