/*
 * Holds, parses and serializes a message with a signature and a certificate as byte fields 1 and
 * 2, a repeated list of intermediate certificates as field 3, and an optional hashAlgorithm enum
 * as field 4. The parsing constructor fills the fields tag by tag. It collects repeated
 * certificates into a list that it makes read-only when parsing ends, and keeps unknown tags as
 * bytes. getSerializedSize caches a size counting the same fields that writeTo emits, and writeTo
 * calls it first. isInitialized requires both signature and certificate.
 */
package cast.chromecast;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import libs.PathWriter;
import libs.CastMode;
import libs.CastChannelReader;
import libs.CastChannelMessage;
import libs.CastChannelParser;
import libs.AuthResponseBuilder;
import libs.UnknownFieldBuffer;
import libs.CastChannelEnums;

    public final class CastChannel$AuthResponse extends CastChannelMessage {
        public static final CastChannel$AuthResponse defaultInstance;
        public static final CastChannelParser parser;
        /**
         * Bit 0x1 is signature, 0x2 is certificate and 0x4 is hashAlgorithm. intermediateCerts has
         * no bit; it is written whenever the list is non-empty.
         */
        public int bitField0;
        public CastMode certificate;
        public int hashAlgorithm;
        /**
         * Raw List of CastMode. After parsing it is either Collections.EMPTY_LIST or an
         * unmodifiable list, so adding to a parsed message's list throws
         * UnsupportedOperationException.
         */
        public List intermediateCerts;
        public byte memoizedIsInitialized;
        public int memoizedSize;
        public final CastMode unknownFields;
        public CastMode signature;

        static {
            // shared parser, selected by message index
            parser = new CastChannelParser((byte) 2);
            defaultInstance = new CastChannel$AuthResponse();
            CastMode empty = CastMode.X;
            defaultInstance.signature = empty;
            defaultInstance.certificate = empty;
            defaultInstance.intermediateCerts = Collections.EMPTY_LIST;
            defaultInstance.hashAlgorithm = 2;
        }


        public CastChannel$AuthResponse() {
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            this.unknownFields = CastMode.X;
        }

        public CastChannel$AuthResponse(AuthResponseBuilder builder) {
            super(0);
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            this.unknownFields = builder.defaults;
        }

        public CastChannel$AuthResponse(final CastChannelReader input) {
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            try {
                // Resets to the same values as the default instance, so absent fields read as
                // CastMode.X, an empty list and hashAlgorithm 2.
                this.certificate = this.signature = CastMode.X;
                this.intermediateCerts = Collections.EMPTY_LIST;
                this.hashAlgorithm = 2;
                final UnknownFieldBuffer buffer = new UnknownFieldBuffer();
                final PathWriter output = PathWriter.forStream(buffer, 4096);
                // Local flag showing whether this parse created its own ArrayList. It is separate
                // from bitField0, whose 0x4 bit means hashAlgorithm.
                int mutableBitField0 = 0;
                try {
                    // marks the try block as throwing for the catch clauses below
                    if (false) {
                        throw (InvalidProtocolBufferException) null;
                    }
                    boolean done = false;
                    while (!done) {
                        int tag = input.readTag();
                        // Reset to 1 for every tag, so a rawValue of 0 keeps 1 without an explicit
                        // branch in the enum mapping below.
                        int value = 1;
                        if (tag != 0) {
                            // Tags 10, 18 and 26 are fields 1 to 3 with wire type 2. Tag 32 is
                            // field 4 as a varint (4 << 3 | 0). A repeated signature or
                            // certificate tag replaces the earlier value.
                            if (tag == 10) {
                                this.bitField0 |= 0x1;
                                this.signature = input.readBytes();
                                continue;
                            }
                            if (tag == 18) {
                                this.bitField0 |= 0x2;
                                this.certificate = input.readBytes();
                                continue;
                            }
                            if (tag == 26) {
                                // The first tag 26 replaces the shared empty list with a new
                                // ArrayList, and later ones append to it. Certificates keep their
                                // wire order.
                                if ((mutableBitField0 & 0x4) != 0x4) {
                                    this.intermediateCerts = new ArrayList<>();
                                    mutableBitField0 = 0x4;
                                }
                                this.intermediateCerts.add(input.readBytes());
                                continue;
                            }
                            if (tag == 32) {
                                int rawValue = input.readEnum();
                                // wire values 0..2 map to 1..3, 0 marks an unknown value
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
                                }
                                // An unmapped enum goes to the unknown bytes. Bit 0x4 stays clear
                                // and hashAlgorithm keeps 2.
                                if (value == 0) {
                                    output.writeVarint32(tag);
                                    output.writeVarint32(rawValue);
                                    continue;
                                }
                                this.bitField0 |= 0x4;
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
                    // Runs on every exit from the loop. Only a list created by this parse is
                    // wrapped, because EMPTY_LIST is already immutable.
                    if ((mutableBitField0 & 0x4) == 0x4) {
                        this.intermediateCerts = Collections.unmodifiableList(this.intermediateCerts);
                    }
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
            // Fields are written in field-number order, followed by unknown fields. getSerializedSize() must count
            // the same set.
            this.getSerializedSize();
            if ((this.bitField0 & 0x1) == 0x1) {
                output.writeLengthDelimited(1, this.signature);
            }
            int n = 0;
            if ((this.bitField0 & 0x2) == 0x2) {
                output.writeLengthDelimited(2, this.certificate);
            }
            // Every certificate is written as field 3 in list order without a presence check, so
            // an empty list writes nothing.
            while (n < this.intermediateCerts.size()) {
                output.writeLengthDelimited(3, (CastMode) this.intermediateCerts.get(n));
                ++n;
            }
            if ((this.bitField0 & 0x4) == 0x4) {
                output.writeIntField(4, CastChannelEnums.wireValue(this.hashAlgorithm));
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
            // Only signature and certificate are required. The result, true or false, is cached in
            // memoizedIsInitialized and not recomputed.
            if ((this.bitField0 & 0x1) == 0x1) {
                if ((this.bitField0 & 0x2) == 0x2) {
                    this.memoizedIsInitialized = 1;
                    return true;
                }
                this.memoizedIsInitialized = 0;
                return false;
            }
            else {
                this.memoizedIsInitialized = 0;
                return false;
            }
        }

        @Override
        public final int getSerializedSize() {
            final int memoizedSize = this.memoizedSize;
            if (memoizedSize != -1) {
                return memoizedSize;
            }
            int n = 0;
            int n2;
            if ((this.bitField0 & 0x1) == 0x1) {
                n2 = (0 + PathWriter.lengthDelimitedSize(1, this.signature));
            }
            else {
                n2 = 0;
            }
            int n3 = n2;
            if ((this.bitField0 & 0x2) == 0x2) {
                n3 = n2 + PathWriter.lengthDelimitedSize(2, this.certificate);
            }
            int n4;
            // n is the running total of certificate payloads and length prefixes. The update
            // clause copies n4 back into n after each step.
            for (int i = 0; i < this.intermediateCerts.size(); ++i, n = n4) {
                CastMode cert = (CastMode) this.intermediateCerts.get(i);
                // Each certificate adds its bytes plus PathWriter.varintSize of its length. For example, a 300-byte
                // certificate adds 300 + PathWriter.varintSize(300).
                n4 = n + PathWriter.varintSize(cert.size()) + cert.size();
            }
            // one tag byte per intermediate certificate
            int n5 = n3 + n + this.intermediateCerts.size();

            int memoizedSize2 = n5;
            if ((this.bitField0 & 0x4) == 0x4) {
                // Field 4 is counted only when bit 0x4 is set, matching the check in writeTo.
                memoizedSize2 = n5 + PathWriter.varintFieldSize(4, CastChannelEnums.wireValue(this.hashAlgorithm));
            }
            // The size is cached. The list and fields must not change after this or the cached
            // size no longer matches writeTo's output.
            return this.memoizedSize = memoizedSize2 + this.unknownFields.size();
        }

        // rethrows checked exceptions without declaring them
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
