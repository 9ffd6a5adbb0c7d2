package libs;

/**
 * The Cast channel messages keep an enum field as its position counted from 1, 0 standing for
 * none; wireValue gives the number that goes on the wire.
 */
public final class CastChannelEnums {

    /** 1 gives 0, 2 gives 1 and so on; 0 (no value) throws NullPointerException. */
    public static int wireValue(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }
}
