package libs;

public class EnumeratedValue {
}
