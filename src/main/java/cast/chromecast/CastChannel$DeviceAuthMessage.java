/*
 * Holds, parses and serializes a wrapper that may carry an AuthChallenge, an AuthResponse and an
 * AuthError as length-delimited fields 1 to 3, plus unknown bytes. The parsing constructor reads
 * each child through that child class's shared parser. When a field repeats, it combines the
 * earlier and later child through a builder. Presence bits 0x1, 0x2 and 0x4 decide which children
 * are sized, written and validated; absent children keep their class's default instance. writeTo
 * relies on getSerializedSize having cached every child's size, because those sizes become the
 * length prefixes.
 */
package cast.chromecast;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

import libs.PathWriter;
import libs.CastChannelReader;
import libs.CastChannelMessage;
import libs.CastChannelParser;
import libs.AuthChallengeOrErrorBuilder;
import libs.AuthResponseBuilder;
import libs.UnknownFieldBuffer;
import libs.CastMode;
import libs.DeviceAuthMessageBuilder;

    public final class CastChannel$DeviceAuthMessage extends CastChannelMessage {
        public static final CastChannelParser parser;
        public static final CastChannel$DeviceAuthMessage defaultInstance;
        /**
         * Bit 0x1 is challenge, 0x2 is response and 0x4 is error. A child whose bit is clear is
         * never written, even though the field holds a default instance.
         */
        public int bitField0;
        /**
         * Never null after construction by parsing, since the parser starts from
         * AuthChallenge.defaultInstance.
         */
        public CastChannel$AuthChallenge challenge;
        public CastChannel$AuthError error;
        public byte memoizedIsInitialized;
        public int memoizedSize;
        public final CastMode unknownFields;
        public CastChannel$AuthResponse response;

        static {
            // shared parser, selected by message index
            parser = new CastChannelParser((byte) 4);
            defaultInstance = new CastChannel$DeviceAuthMessage();
            // Reading the children's defaultInstance fields initializes those classes first. Their
            // static blocks do not refer back to this class.
            defaultInstance.challenge = CastChannel$AuthChallenge.defaultInstance;
            defaultInstance.response = CastChannel$AuthResponse.defaultInstance;
            defaultInstance.error = CastChannel$AuthError.defaultInstance;
        }



        public CastChannel$DeviceAuthMessage() {
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            this.unknownFields = CastMode.X;
        }

        public CastChannel$DeviceAuthMessage(final DeviceAuthMessageBuilder builder) {
            super(0);
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            this.unknownFields = builder.defaults;
        }

        public CastChannel$DeviceAuthMessage(final CastChannelReader input) {
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            try {
                // Children start as the shared default instances, so a missing field never leaves
                // null behind.
                this.challenge = CastChannel$AuthChallenge.defaultInstance;
                this.response = CastChannel$AuthResponse.defaultInstance;
                this.error = CastChannel$AuthError.defaultInstance;
                final UnknownFieldBuffer buffer = new UnknownFieldBuffer();
                final PathWriter output = PathWriter.forStream(buffer, 4096);
                try {
                    // marks the try block as throwing for the catch clauses below
                    if (false) {
                        throw (InvalidProtocolBufferException) null;
                    }
                    boolean done = false;
                    while (!done) {
                        // Tags 10, 18 and 26 are fields 1 to 3 with wire type 2. A tag of 0, or a
                        // tag that input.skipField does not take, ends the loop.
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 10) {
                                // a repeated field is merged into the earlier value
                                AuthChallengeOrErrorBuilder challengeBuilder = null;
                                // On the first tag 10 no builder is made. On a repeat, the builder
                                // is seeded with the earlier challenge before the new one is read.
                                if ((this.bitField0 & 0x1) == 0x1) {
                                    challengeBuilder = new AuthChallengeOrErrorBuilder((byte) 0);
                                    challengeBuilder.mergeChallenge(this.challenge);
                                }
                                // readMessage reads one child with AuthChallenge.parser. An
                                // exception from it leaves this loop through the catch clauses
                                // below.
                                this.challenge = (CastChannel$AuthChallenge) input.readMessage(CastChannel$AuthChallenge.parser);
                                if (challengeBuilder != null) {
                                    challengeBuilder.mergeChallenge(this.challenge);
                                    // The builder gets the earlier challenge first and the new one
                                    // second, and the built result replaces both.
                                    this.challenge = challengeBuilder.buildChallenge();
                                }
                                // The bit is set only after a successful read, and it is what lets
                                // a later tag 10 trigger the merge above.
                                this.bitField0 |= 0x1;
                                continue;
                            }
                            if (tag == 18) {
                                AuthResponseBuilder responseBuilder = null;
                                // The same merge applies here: a second response is combined with
                                // the first through AuthResponseBuilder.
                                if ((this.bitField0 & 0x2) == 0x2) {
                                    responseBuilder = new AuthResponseBuilder();
                                    responseBuilder.mergeFrom(this.response);
                                }
                                this.response = (CastChannel$AuthResponse) input.readMessage(CastChannel$AuthResponse.parser);
                                if (responseBuilder != null) {
                                    responseBuilder.mergeFrom(this.response);
                                    this.response = responseBuilder.build();
                                }
                                this.bitField0 |= 0x2;
                                continue;
                            }
                            if (tag == 26) {
                                AuthChallengeOrErrorBuilder errorBuilder = null;
                                if ((this.bitField0 & 0x4) == 0x4) {
                                    errorBuilder = new AuthChallengeOrErrorBuilder((byte) 1);
                                    errorBuilder.mergeError(this.error);
                                }
                                // Same read-and-merge sequence as challenge, using the byte 1
                                // builder with mergeError and buildError.
                                this.error = (CastChannel$AuthError) input.readMessage(CastChannel$AuthError.parser);
                                if (errorBuilder != null) {
                                    errorBuilder.mergeError(this.error);
                                    this.error = errorBuilder.buildError();
                                }
                                this.bitField0 |= 0x4;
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
                        output.flushIfFull();
                    } catch (IOException ignored) {}
                    finally {
                        this.unknownFields = buffer.bytes();
                    }
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }



        @Override
        public final void writeTo(final PathWriter output) {
            // getSerializedSize() runs first so that each child's size is cached. writeTo then writes that size as
            // the child's length prefix before the child's bytes.
            this.getSerializedSize();
            if ((this.bitField0 & 0x1) == 0x1) {
                // Tag 10 is written as a raw varint, field 1 with wire type 2, followed by the
                // child's size and then its bytes.
                output.writeVarint32(10);
                // The prefix must equal what the child's writeTo writes. Changing a child after its
                // size is cached breaks the framing.
                output.writeVarint32(this.challenge.getSerializedSize());
                this.challenge.writeTo(output);
            }
            if ((this.bitField0 & 0x2) == 0x2) {
                output.writeVarint32(18);
                output.writeVarint32(this.response.getSerializedSize());
                this.response.writeTo(output);
            }
            if ((this.bitField0 & 0x4) == 0x4) {
                output.writeVarint32(26);
                // Same tag, length and body sequence for field 3, using tag 26.
                output.writeVarint32(this.error.getSerializedSize());
                this.error.writeTo(output);
            }
            // Unknown bytes follow the three children.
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
            // The presence bit guards the check. The default AuthResponse has no bits set and
            // would fail isInitialized() on its own.
            if ((this.bitField0 & 0x2) == 0x2 && !this.response.isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            // The same bit guard applies to error, whose default instance also fails isInitialized().
            if ((this.bitField0 & 0x4) == 0x4 && !this.error.isInitialized()) {
                this.memoizedIsInitialized = 0;
                return false;
            }
            // challenge needs no check here, because AuthChallenge.isInitialized always returns
            // true.
            this.memoizedIsInitialized = 1;
            return true;
        }

        @Override
        public final int getSerializedSize() {
            final int memoizedSize = this.memoizedSize;
            if (memoizedSize != -1) {
                return memoizedSize;
            }
            int n = 0;
            if ((this.bitField0 & 0x1) == 0x1) {
                // The child's getSerializedSize is called twice; the second call returns the value
                // cached by the first. Example: a child of 2 bytes adds varintSize(8) +
                // varintSize(2) + 2.
                n = (0 + PathWriter.varintSize(8) + PathWriter.varintSize(this.challenge.getSerializedSize()) + this.challenge.getSerializedSize());
            }
            int n2 = n;
            if ((this.bitField0 & 0x2) == 0x2) {
                n2 = n + PathWriter.varintSize(16) + PathWriter.varintSize(this.response.getSerializedSize()) + this.response.getSerializedSize();
            }
            int n3 = n2;
            if ((this.bitField0 & 0x4) == 0x4) {
                n3 = n2 + PathWriter.varintSize(24) + PathWriter.varintSize(this.error.getSerializedSize()) + this.error.getSerializedSize();
            }
            // The total is cached. Later changes to a child or to bitField0 do not update it, so
            // writeTo and the cache would disagree.
            return this.memoizedSize = n3 + this.unknownFields.size();
        }

        // rethrows checked exceptions without declaring them
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
