package libs;

public class ExtractCallback {
}
