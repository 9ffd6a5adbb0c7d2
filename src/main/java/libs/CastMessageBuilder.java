/*
 * Collects the fields of a CastChannel$CastMessage in public mutable fields, with presence bits in
 * bitField0. build() creates the message from this builder, copies all seven values and then
 * writes a mask assembled bit by bit. clone() calls build() and reads the message back into a
 * fresh builder, taking only the fields whose bits are set, then appends the message's
 * unknownFields to the builder's defaults.
 */
package libs;

import cast.chromecast.CastChannel$CastMessage;

public final class CastMessageBuilder extends AbstractSettings {
    /**
     * Assigning a field directly leaves this mask unchanged, so callers must set the matching bit
     * themselves for build and clone to treat the field as present.
     */
    public int bitField0;
    public CastMode castMode = CastMode.X;
    /**
     * The identifier and payload fields are typed Object and default to empty strings; clone
     * copies their references as they are.
     */
    public Object destinationId = "";
    public Object namespace = "";
    public Object payloadUtf8 = "";
    public PayloadType payloadType = PayloadType.STRING;
    public int protocolVersion = 1;
    public Object sourceId = "";

    /**
     * Copies every field into the message whatever bitField0 holds, but bitField0 marks only the set
     * bits: 1 protocolVersion, 2 sourceId, 4 destinationId, 8 namespace, 0x10 payloadType, 0x20
     * payloadUtf8, 0x40 castMode.
     */
    public final CastChannel$CastMessage build() {
        int i = this.bitField0;
        // Bits above 0x40 are never carried over, because i2 collects only bits 0x01 through 0x40;
        // for example, bitField0 0x81 yields 0x01.
        CastChannel$CastMessage castChannel$CastMessage = new CastChannel$CastMessage(this);
        // For example, bitField0 0x06 gives bitField0 0x06, although all seven fields are copied.
        int i2 = (i & 1) != 1 ? 0 : 1;
        castChannel$CastMessage.protocolVersion = this.protocolVersion;
        if ((i & 2) == 2) {
            i2 |= 2;
        }
        castChannel$CastMessage.sourceId = this.sourceId;
        if ((i & 4) == 4) {
            i2 |= 4;
        }
        castChannel$CastMessage.destinationId = this.destinationId;
        if ((i & 8) == 8) {
            i2 |= 8;
        }
        castChannel$CastMessage.namespace = this.namespace;
        if ((i & 0x10) == 16) {
            i2 |= 0x10;
        }
        castChannel$CastMessage.payloadType = this.payloadType;
        if ((i & 0x20) == 32) {
            i2 |= 0x20;
        }
        castChannel$CastMessage.payloadUtf8 = this.payloadUtf8;
        if ((i & 0x40) == 64) {
            i2 |= 0x40;
        }
        // castMode goes into the message's payloadBinary field, which is where clone reads it back
        // from.
        castChannel$CastMessage.payloadBinary = this.castMode;
        castChannel$CastMessage.bitField0 = i2;
        return castChannel$CastMessage;
    }

    @Override
    public final Object clone() {
        // The fresh builder starts with bitField0 0 and the default field values, and only present
        // fields overwrite them.
        CastMessageBuilder castMessageBuilder = new CastMessageBuilder();
        CastChannel$CastMessage build = build();
        // The default instance is skipped and yields a builder with default values.
        if (build != CastChannel$CastMessage.defaultInstance) {
            int i = build.bitField0;
            if ((i & 1) == 1) {
                int i2 = build.protocolVersion;
                // When bit 1 is set, a protocolVersion of 0 is rejected, and throw null raises a
                // NullPointerException.
                if (i2 == 0) {
                    throw null;
                }
                castMessageBuilder.bitField0 = 1 | castMessageBuilder.bitField0;
                castMessageBuilder.protocolVersion = i2;
            }
            if ((i & 2) == 2) {
                castMessageBuilder.bitField0 |= 2;
                castMessageBuilder.sourceId = build.sourceId;
            }
            if ((i & 4) == 4) {
                castMessageBuilder.bitField0 |= 4;
                castMessageBuilder.destinationId = build.destinationId;
            }
            if ((i & 8) == 8) {
                castMessageBuilder.bitField0 |= 8;
                castMessageBuilder.namespace = build.namespace;
            }
            if ((i & 0x10) == 16) {
                PayloadType payloadType = build.payloadType;
                // getClass() works as a null check here, so a null payloadType throws before the
                // bit is set.
                payloadType.getClass();
                castMessageBuilder.bitField0 = 0x10 | castMessageBuilder.bitField0;
                castMessageBuilder.payloadType = payloadType;
            }
            if ((build.bitField0 & 0x20) == 32) {
                castMessageBuilder.bitField0 |= 0x20;
                castMessageBuilder.payloadUtf8 = build.payloadUtf8;
            }
            if ((build.bitField0 & 0x40) == 64) {
                CastMode castMode = build.payloadBinary;
                castMode.getClass();
                castMessageBuilder.bitField0 = 0x40 | castMessageBuilder.bitField0;
                castMessageBuilder.castMode = castMode;
            }
            // This runs once, after all known fields have been copied, and it is skipped for the
            // default instance.
            castMessageBuilder.defaults = castMessageBuilder.defaults.concat(build.unknownFields);
        }
        return castMessageBuilder;
    }
}
