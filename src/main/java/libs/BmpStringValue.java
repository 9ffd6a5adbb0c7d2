package libs;

public class BmpStringValue {
}
