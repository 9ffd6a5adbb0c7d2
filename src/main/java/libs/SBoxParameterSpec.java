/*
 * Builds parameters holding an S-Box chosen by OID, together with a UKM byte array. The OID is
 * mapped to a name through `sBoxNamesByOid`, and the normalized name is looked up in
 * `SBoxTable.sBoxes`. An OID not in the map, or a name missing from the table, raises an
 * illegal-argument error. The copies kept here come from `DeviceInfo.cloneArray`.
 */
package libs;

import java.security.spec.AlgorithmParameterSpec;
import java.util.HashMap;

/**
 * Algorithm parameters holding an S-Box chosen by OID.
 */
public final class SBoxParameterSpec implements AlgorithmParameterSpec {
    /**
     * Maps each of four known OIDs to an S-Box name.
     */
    public static final HashMap sBoxNamesByOid = new HashMap();

    static {
        sBoxNamesByOid.put(SBoxOid.setA, "E-A");
        sBoxNamesByOid.put(SBoxOid.setB, "E-B");
        sBoxNamesByOid.put(SBoxOid.setC, "E-C");
        sBoxNamesByOid.put(SBoxOid.setD, "E-D");
    }


    public byte[] ukm;

    public byte[] sBox;


    public SBoxParameterSpec(final Asn1ObjectIdentifier sBoxOID, final byte[] ukm) {
        final java.lang.String sBoxNameFromOid = (java.lang.String) sBoxNamesByOid.get(sBoxOID);
        if (sBoxNameFromOid == null) {
            ErrorThrower.throwIllegalArgumentWith(sBoxOID, "unknown OID: ");
            throw null;
        }
        this.ukm = null;
        this.sBox = null;
        byte[] sBoxValues;
        // The name is normalized before the table lookup, so it must match a table key after
        // normalization.
        final java.lang.String sBoxNameFromTable = LineSeparators.normalize(sBoxNameFromOid);
        sBoxValues = (byte[]) SBoxTable.sBoxes.get(sBoxNameFromTable);
        if (sBoxValues == null) {
            ErrorThrower.throwIllegalArgumentMessage("Unknown S-Box - possible types: \"Default\", \"E-Test\", \"E-A\", \"E-B\", \"E-C\", \"E-D\", \"D-Test\", \"D-A\".");
            throw null;
        }

        this.sBox = DeviceInfo.cloneArray(sBoxValues);
        this.ukm = DeviceInfo.cloneArray(ukm);
    }

}
