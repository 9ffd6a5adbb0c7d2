/*
 * Holds, parses and serializes a message with fields 1 to 7: protocol version, source id,
 * destination id, namespace, payload type, UTF-8 payload and binary payload. Unknown tags are kept
 * as bytes. The four text fields are typed Object and hold either a String, as in the default
 * instance, or a CastMode of raw bytes after parsing. getSerializedSize and writeTo replace String
 * values with encoded CastMode values in place, and getPayloadUtf8 swaps the UTF-8 payload the
 * other way. writeTo calls getSerializedSize first, which caches the size. isInitialized requires
 * the first five fields.
 */
package cast.chromecast;

import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import libs.PathWriter;
import libs.CastMode;
import libs.CastChannelReader;
import libs.CastChannelMessage;
import libs.CastChannelParser;
import libs.UnknownFieldBuffer;
import libs.CastMessageBuilder;
import libs.PayloadType;
import libs.CastSession2;
import libs.StringUtils2;

    /**
     * Message with seven fields. The four string fields hold either a String or a CastMode, and are
     * converted in place on first use.
     */
    public final class CastChannel$CastMessage extends CastChannelMessage {
        public static final CastChannel$CastMessage defaultInstance;
        public static final CastChannelParser parser;
        /**
         * Presence bits follow the field numbers in order: 0x1 protocolVersion, 0x2 sourceId, 0x4
         * destinationId, 0x8 namespace, 0x10 payloadType, 0x20 payloadUtf8 and 0x40 payloadBinary.
         */
        public int bitField0;
        /**
         * Holds a String or a CastMode. Every reader checks instanceof String and casts anything
         * else to CastMode, so no other type may be stored here or in the other Object fields.
         */
        public Object destinationId;
        public Object namespace;
        public CastMode payloadBinary;
        /**
         * Wire 0 parses to STRING and wire 1 to BINARY. writeTo and getSerializedSize use
         * payloadType.X as the field 5 value.
         */
        public PayloadType payloadType;
        public Object payloadUtf8;
        /**
         * The parser only ever stores 1 here. A value of 0 with bit 0x1 set makes writeTo and
         * getSerializedSize throw NullPointerException through throw null.
         */
        public int protocolVersion;
        public byte memoizedIsInitialized;
        /**
         * Holds -1 until getSerializedSize runs, then the cached byte count.
         */
        public int memoizedSize;
        public Object sourceId;

        public final CastMode unknownFields;

        static {
            // shared parser, selected by message index
            parser = new CastChannelParser((byte) 3);
            defaultInstance = new CastChannel$CastMessage();
            // The default instance gets every field value but leaves bitField0 at 0. writeTo emits
            // only its unknown bytes, and isInitialized returns false for it.
            defaultInstance.protocolVersion = 1;
            defaultInstance.sourceId = "";
            defaultInstance.destinationId = "";
            defaultInstance.namespace = "";
            defaultInstance.payloadType = PayloadType.STRING;
            defaultInstance.payloadUtf8 = "";
            defaultInstance.payloadBinary = CastMode.X;
        }



        public CastChannel$CastMessage() {
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            this.unknownFields = CastMode.X;
        }

        public CastChannel$CastMessage(final CastMessageBuilder builder) {
            super(0);
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            this.unknownFields = builder.defaults;
        }

        public CastChannel$CastMessage(final CastChannelReader input) {
            this.memoizedIsInitialized = -1;
            this.memoizedSize = -1;
            try {
                // Resets to the default instance's values, so an absent field reads as its default
                // with its presence bit clear.
                this.protocolVersion = 1;
                this.sourceId = "";
                this.destinationId = "";
                this.namespace = "";
                this.payloadType = PayloadType.STRING;
                this.payloadUtf8 = "";
                this.payloadBinary = CastMode.X;

                final UnknownFieldBuffer buffer = new UnknownFieldBuffer();
                final PathWriter output = PathWriter.forStream(buffer, 4096);
                try {
                    // marks the try block as throwing for the catch clauses below
                    if (false) {
                        throw (InvalidProtocolBufferException) null;
                    }
                    boolean done = false;
                    while (!done) {
                        // A tag of 0, or a tag that input.skipField does not take, ends the loop.
                        int tag = input.readTag();
                        if (tag != 0) {
                            // Tag 8 is field 1 as a varint (1 << 3 | 0).
                            if (tag == 8) {
                                int rawValue = input.readEnum();
                                // wire value 0 is protocol version 1, anything else is unknown
                                int value;
                                if (rawValue != 0) {
                                    // Example: rawValue 3 gives value 0, so tag 8 and 3 go to the
                                    // unknown bytes, bit 0x1 stays clear and protocolVersion stays
                                    // 1.
                                    value = 0;
                                } else {
                                    value = 1;
                                }
                                if (value == 0) {
                                    output.writeVarint32(tag);
                                    output.writeVarint32(rawValue);
                                    continue;
                                }
                                this.bitField0 |= 0x1;
                                this.protocolVersion = value;
                                continue;
                            }
                            // Tags 18, 26 and 34 are fields 2, 3 and 4 with wire type 2. Each
                            // stores the bytes unchecked; no UTF-8 validation happens while
                            // parsing.
                            if (tag == 18) {
                                CastMode value = input.readBytes();
                                this.bitField0 |= 0x2;
                                // The raw CastMode is stored rather than a String. getPayloadUtf8 and
                                // the writers deal with either form.
                                this.sourceId = value;
                                continue;
                            }
                            if (tag == 26) {
                                CastMode value = input.readBytes();
                                this.bitField0 |= 0x4;
                                this.destinationId = value;
                                continue;
                            }
                            if (tag == 34) {
                                CastMode value = input.readBytes();
                                this.bitField0 |= 0x8;
                                this.namespace = value;
                                continue;
                            }
                            // Tag 40 is field 5 as a varint (5 << 3 | 0).
                            if (tag == 40) {
                                int rawValue = input.readEnum();
                                PayloadType type;
                                if (rawValue != 0) {
                                    if (rawValue != 1) {
                                        // A rawValue of 2 or more gives null. Its tag and value go
                                        // to the unknown bytes, and payloadType stays STRING with
                                        // bit 0x10 clear.
                                        type = null;
                                    } else {
                                        type = PayloadType.BINARY;
                                    }
                                } else {
                                    type = PayloadType.STRING;
                                }
                                if (type == null) {
                                    output.writeVarint32(tag);
                                    output.writeVarint32(rawValue);
                                    continue;
                                }
                                this.bitField0 |= 0x10;
                                this.payloadType = type;
                                continue;
                            }
                            // Tag 50 is field 6 (6 << 3 | 2). The bytes stay raw until
                            // getPayloadUtf8 decodes them.
                            if (tag == 50) {
                                CastMode value = input.readBytes();
                                this.bitField0 |= 0x20;
                                this.payloadUtf8 = value;
                                continue;
                            }
                            // Tag 58 is field 7 (7 << 3 | 2). payloadBinary is always a CastMode
                            // and never converted.
                            if (tag == 58) {
                                this.bitField0 |= 0x40;
                                this.payloadBinary = input.readBytes();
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



        /**
         * Returns the payload as a String, decoding a CastMode if needed. Returns null if bytes.toStringUtf8
         * throws UnsupportedEncodingException.
         */
        public final String getPayloadUtf8() {
            final Object payloadUtf8 = this.payloadUtf8;
            if (payloadUtf8 instanceof String) {
                return (String) payloadUtf8;
            }
            // Anything that is not a String is cast to CastMode. A value of another type would
            // throw ClassCastException here.
            final CastMode bytes = (CastMode) payloadUtf8;
            String s;
            try {
                s = bytes.toStringUtf8();
            }
            catch (UnsupportedEncodingException ex) {
                CastSession2.logError("UTF-8 not supported?", ex);
                return null;
            }
            // the decoded string replaces the bytes only when isValidUtf8() holds
            if (bytes.isValidUtf8()) {
                // Invalid bytes stay as the CastMode so writeTo can still emit them exactly as
                // read. The price is that each later call decodes them again.
                this.payloadUtf8 = s;
            }
            // The decoded string is returned even when isValidUtf8 fails. Callers get whatever
            // toStringUtf8 produced for those bytes.
            return s;
        }

        @Override
        public final void writeTo(final PathWriter output) {
            // getSerializedSize() runs first, which also swaps String fields for CastMode and fills memoizedSize.
            this.getSerializedSize();
            if ((this.bitField0 & 0x1) == 0x1) {
                // protocol version 1 is written as wire value 0
                if (this.protocolVersion == 0) {
                    throw null;
                }
                // The field value is the constant 0, not protocolVersion, so any nonzero
                // protocolVersion writes the same byte.
                output.writeIntField(1, 0);
            }
            if ((this.bitField0 & 0x2) == 0x2) {
                Object sourceId;
                // The String is converted to CastMode using "UTF-8" and stored back, so later calls to
                // writeTo or getSerializedSize() reuse the bytes.
                if (this.sourceId instanceof String) {
                    sourceId = new CastMode(StringUtils2.getBytesOrDefault((String) this.sourceId, "UTF-8"));
                    this.sourceId = sourceId;
                }
                else {
                    sourceId = this.sourceId;
                }
                output.writeLengthDelimited(2, (CastMode) sourceId);
            }
            if ((this.bitField0 & 0x4) == 0x4) {
                Object destinationId;
                if (this.destinationId instanceof String) {
                    // Field 3 uses the same String-to-CastMode swap as sourceId.
                    destinationId = new CastMode(StringUtils2.getBytesOrDefault((String) this.destinationId, "UTF-8"));
                    this.destinationId = destinationId;
                }
                else {
                    destinationId = this.destinationId;
                }
                output.writeLengthDelimited(3, (CastMode) destinationId);
            }
            if ((this.bitField0 & 0x8) == 0x8) {
                Object namespace;
                if (this.namespace instanceof String) {
                    namespace = new CastMode(StringUtils2.getBytesOrDefault((String) this.namespace, "UTF-8"));
                    this.namespace = namespace;
                }
                else {
                    namespace = this.namespace;
                }
                output.writeLengthDelimited(4, (CastMode) namespace);
            }
            if ((this.bitField0 & 0x10) == 0x10) {
                // payloadType is not null-checked here. It is non-null after the constructor or
                // parsing, and bit 0x10 is only set alongside a parsed type.
                output.writeIntField(5, this.payloadType.X);
            }
            if ((this.bitField0 & 0x20) == 0x20) {
                Object payloadUtf8;
                if (this.payloadUtf8 instanceof String) {
                    // A String cached by getPayloadUtf8 is turned back into bytes here. The next
                    // getPayloadUtf8 call decodes it again.
                    payloadUtf8 = new CastMode(StringUtils2.getBytesOrDefault((String) this.payloadUtf8, "UTF-8"));
                    this.payloadUtf8 = payloadUtf8;
                }
                else {
                    payloadUtf8 = this.payloadUtf8;
                }
                output.writeLengthDelimited(6, (CastMode) payloadUtf8);
            }
            if ((this.bitField0 & 0x40) == 0x40) {
                output.writeLengthDelimited(7, this.payloadBinary);
            }
            // Unknown bytes go last, after field 7, in the order the sizes were counted.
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
            // Bits 0x1 to 0x10 must all be set; payloadUtf8 and payloadBinary are optional.
            // Example: bitField0 0x1F or 0x3F gives true, and 0x1E, with no protocolVersion, gives
            // false. The first answer is cached.
            if ((this.bitField0 & 0x1) == 0x1) {
                if ((this.bitField0 & 0x2) == 0x2) {
                    if ((this.bitField0 & 0x4) == 0x4) {
                        if ((this.bitField0 & 0x8) == 0x8) {
                            if ((this.bitField0 & 0x10) == 0x10) {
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
                    else {
                        this.memoizedIsInitialized = 0;
                        return false;
                    }
                }
                else {
                    this.memoizedIsInitialized = 0;
                    return false;
                }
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
            if ((this.bitField0 & 0x1) == 0x1) {
                // This is the same null throw as in writeTo, so a bad version fails at size time as
                // well.
                if (this.protocolVersion == 0) {
                    throw null;
                }
                // This counts wire value 0, matching what writeTo writes for version 1.
                n = (0 + PathWriter.varintFieldSize(1, 0));
            }
            // Each running total n2 to n7 starts as the previous one and grows only when its
            // field's bit is set.
            int n2 = n;
            if ((this.bitField0 & 0x2) == 0x2) {
                Object sourceId;
                // Computing the size has the same side effect as writeTo: it replaces String fields
                // with CastMode.
                if (this.sourceId instanceof String) {
                    sourceId = new CastMode(StringUtils2.getBytesOrDefault((String) this.sourceId, "UTF-8"));
                    this.sourceId = sourceId;
                }
                else {
                    sourceId = this.sourceId;
                }
                n2 = n + PathWriter.lengthDelimitedSize(2, (CastMode) sourceId);
            }
            int n3 = n2;
            if ((this.bitField0 & 0x4) == 0x4) {
                Object destinationId;
                if (this.destinationId instanceof String) {
                    destinationId = new CastMode(StringUtils2.getBytesOrDefault((String) this.destinationId, "UTF-8"));
                    this.destinationId = destinationId;
                }
                else {
                    destinationId = this.destinationId;
                }
                n3 = n2 + PathWriter.lengthDelimitedSize(3, (CastMode) destinationId);
            }
            int n4 = n3;
            if ((this.bitField0 & 0x8) == 0x8) {
                Object namespace;
                if (this.namespace instanceof String) {
                    namespace = new CastMode(StringUtils2.getBytesOrDefault((String) this.namespace, "UTF-8"));
                    this.namespace = namespace;
                }
                else {
                    namespace = this.namespace;
                }
                n4 = n3 + PathWriter.lengthDelimitedSize(4, (CastMode) namespace);
            }
            int n5 = n4;
            if ((this.bitField0 & 0x10) == 0x10) {
                // Uses the same payloadType.X that writeTo emits, so the size and the bytes agree.
                n5 = n4 + PathWriter.varintFieldSize(5, this.payloadType.X);
            }
            int n6 = n5;
            if ((this.bitField0 & 0x20) == 0x20) {
                Object payloadUtf8;
                if (this.payloadUtf8 instanceof String) {
                    payloadUtf8 = new CastMode(StringUtils2.getBytesOrDefault((String) this.payloadUtf8, "UTF-8"));
                    this.payloadUtf8 = payloadUtf8;
                }
                else {
                    payloadUtf8 = this.payloadUtf8;
                }
                n6 = n5 + PathWriter.lengthDelimitedSize(6, (CastMode) payloadUtf8);
            }
            int n7 = n6;
            if ((this.bitField0 & 0x40) == 0x40) {
                n7 = n6 + PathWriter.lengthDelimitedSize(7, this.payloadBinary);
            }
            // Example: with only bit 0x1 set and no unknown bytes, the cached size is
            // varintFieldSize(1, 0).
            return this.memoizedSize = n7 + this.unknownFields.size();
        }

        // rethrows checked exceptions without declaring them
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
