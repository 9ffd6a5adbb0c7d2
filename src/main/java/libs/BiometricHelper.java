package libs;

public class BiometricHelper {
}
