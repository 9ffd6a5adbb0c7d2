package libs;

public class EditorClickListener4 {
}
