package libs;

public class EditorTask4 {
}
