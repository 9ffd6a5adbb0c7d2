package libs;

public class DSAKeyParameters {
}
