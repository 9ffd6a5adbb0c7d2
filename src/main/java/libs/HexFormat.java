package libs;

public class HexFormat {
}
