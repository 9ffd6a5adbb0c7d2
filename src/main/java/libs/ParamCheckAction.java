package libs;

import java.util.HashMap;

public final class ParamCheckAction implements VarargsPredicate {
    public final byte mode;

    public ParamCheckAction(byte mode) {
        this.mode = mode;
    }

    /**
     * Mode 0 always passes; mode 1 passes for values up to 1; other modes keep the host's name and pass.
     */
    @Override
    public boolean test(Object[] objects) {
        byte currentMode = mode;
        switch (currentMode) {
            default:
                // A DIAL reply (DlnaScanner.scan): id, host address, friendly name, ...
                String secretPath = (String) objects[1];
                String rawKey = (String) objects[2];
                HashMap map = ScanState.hostNames;
                // A plain HashMap needs this lock when several callers write the shared cache.
                synchronized (map) {
                    map.put(secretPath, rawKey);
                }
                return true;
            case 0:
                return true;
            case 1:
                int value = (Integer) objects[0];
                return (value <= 1);
        }
    }
}
