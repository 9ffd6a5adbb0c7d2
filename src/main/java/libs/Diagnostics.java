package libs;

public class Diagnostics {
}
