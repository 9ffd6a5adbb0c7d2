package libs;

public class EncryptedOpenListener {
}
