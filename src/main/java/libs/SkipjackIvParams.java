package libs;

public class SkipjackIvParams
        extends CipherSpecBase {
    @Override
    public final String engineToString() {
        return "Skipjack IV";
    }
}
