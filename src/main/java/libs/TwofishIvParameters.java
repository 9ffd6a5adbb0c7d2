package libs;

public class TwofishIvParameters
        extends AlgorithmParams {

    @Override
    public final String engineToString() {
        return "Twofish IV";
    }
}
