package libs;

public class CapitalizeListener {
}
