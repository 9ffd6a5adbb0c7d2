package libs;

public class CryptListener {
}
