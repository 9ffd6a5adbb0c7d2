package libs;

/**
 * A small holder whose kind says which fields it uses: kind 1 a block of bytes with its length
 * (size, data: the ZIP digital-signature record), kind 3 a UPnP status (code, text), any other kind
 * the characters of a header value being parsed (chars, of which the first length count).
 */
public final class CharSource {
    public final byte kind;
    public Object chars;
    public int length;
    public int size;
    public byte[] data;
    public int code;
    public Object text;

    public CharSource(byte kind) {
        this.kind = kind;
    }

    public CharSource(int code, String text) {
        this.kind = 3;
        this.code = code;
        this.text = text;
    }

    /** The characters from start to end (exclusive) as a String. */
    public String substring(int start, int end) {
        return new String((char[]) chars, start, end - start);
    }

    /** The UPnP description of a control status code; "" for codes it does not name. */
    public static String describe(int code) {
        switch (code) {
            case 401:
                return "Invalid Action";
            case 402:
                return "Invalid Args";
            case 403:
                return "Out of Sync";
            case 404:
                return "Invalid Var";
            case 412:
                return "Precondition Failed";
            case 501:
                return "Action Failed";
            default:
                return "";
        }
    }
}
