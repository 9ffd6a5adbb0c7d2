package libs;

import java.util.HashMap;

public final class ParamCheckAction implements VarargsPredicate {
    public final byte mode;

    public ParamCheckAction(byte mode) {
        this.mode = mode;
    }

    /**
     * Mode 0 always passes; mode 1 passes for values up to 1; other modes cache the pair and pass.
     */
    @Override
    public boolean test(Object[] objects) {
        byte currentMode = mode;
        switch (currentMode) {
            default:
                String secretPath = (String) objects[0];
                String rawKey = (String) objects[1];
                HashMap map = ScanState.cache;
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
