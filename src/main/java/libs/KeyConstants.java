package libs;

public class KeyConstants {
}
