/*
 * Describes one universal ASN.1 type by a variant byte, from which it derives a tag number and
 * form and picks matching reader and writer objects. Both factory methods use the same
 * variant-to-code table, so a value written for a variant is read back with the same code.
 */
package libs;

import java.util.EnumSet;

public final class Level extends Size {
    public final byte variant;

    /**
     * Unlisted variants, such as 0, 2 and 3, fall back to 1; e.g. variant 6 gives 10.
     */
    private static int sizeFor(byte b) {
        switch (b) {
            case 1:  return 2;
            case 4:  return 5;
            case 5:  return 6;
            case 6:  return 10;
            case 7:  return 17;
            case 8:  return 16;
            default: return 1;
        }
    }

    private static Asn1Form typeFor(byte b) {
        // Only variants 7 and 8 are constructed, with tag numbers 17 and 16.
        switch (b) {
            case 7:
            case 8:
                return Asn1Form.CONSTRUCTED;
            default:
                return Asn1Form.PRIMITIVE;
        }
    }

    public Level(EnumSet set, byte b) {
        // This form ignores sizeFor: tag 4 for variant 3 and 3 for any other, always primitive and
        // universal.
        super(Width.UNIVERSAL, b == 3 ? 4 : 3, Asn1Form.PRIMITIVE, set);
        this.variant = b;
    }

    public Level(byte b) {
        super(sizeFor(b), typeFor(b));
        this.variant = b;
    }

    @Override
    public final Object createReader(TypedHelper s) {
        // The code is not the variant: e.g. 2 maps to 0 and 6 to 2; 8 and higher fall to the
        // default code 7, the same code Kind.iterator uses when decoding a sequence.
        switch (this.variant) {
            case 0:
                return new Google(s, (byte) 1);
            case 1:
                return new Google(s, (byte) 3);
            case 2:
                return new Google(s, (byte) 0);
            case 3:
                return new Google(s, (byte) 6);
            case 4:
                return new Google(s, (byte) 4);
            case 5:
                return new Google(s, (byte) 5);
            case 6:
                return new Google(s, (byte) 2);
            case 7:
                return new Google(s, (byte) 8);
            default:
                return new Google(s, (byte) 7);
        }
    }

    @Override
    public final Object createWriter(TypedHelper s) {
        switch (this.variant) {
            case 0:
                return new Firebase(s, (byte) 1);
            case 1:
                return new Firebase(s, (byte) 3);
            case 2:
                return new Firebase(s, (byte) 0);
            case 3:
                return new Firebase(s, (byte) 6);
            case 4:
                return new Firebase(s, (byte) 4);
            case 5:
                return new Firebase(s, (byte) 5);
            case 6:
                return new Firebase(s, (byte) 2);
            case 7:
                return new Firebase(s, (byte) 8);
            default:
                return new Firebase(s, (byte) 7);
        }
    }
}
