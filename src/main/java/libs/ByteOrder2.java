package libs;

public class ByteOrder2 {
}
