package libs;

public class EditableText {
}
