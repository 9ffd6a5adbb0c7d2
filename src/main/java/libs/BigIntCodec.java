package libs;

public class BigIntCodec {
}
