package libs;

import java.util.HashMap;

import org.bouncycastle.crypto.engines.GOST28147Engine;

/** The GOST 28147-89 S-boxes by upper-case name, taken from Bouncy Castle's GOST28147Engine. */
public final class SBoxTable {
    public static final HashMap<String, byte[]> sBoxes = new HashMap<>();

    static {
        for (String name : new String[] {"DEFAULT", "E-TEST", "E-A", "E-B", "E-C", "E-D", "D-TEST", "D-A"}) {
            sBoxes.put(name, GOST28147Engine.getSBox(name));
        }
    }
}
