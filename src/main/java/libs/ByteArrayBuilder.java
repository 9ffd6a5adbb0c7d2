package libs;

public class ByteArrayBuilder {
}
