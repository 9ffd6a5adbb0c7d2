package libs;

public class FilterCallback {
}
