package libs;

public class EditorActionListener {
}
