package libs;

public class Base64Utils {
}
