package libs;

public class BitStringValue {
}
