package libs;

public class KeyInputStream {
}
