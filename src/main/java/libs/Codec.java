package libs;

public class Codec {
}
