package libs;

public final class ViewUtils2 {
}
