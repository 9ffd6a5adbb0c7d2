package libs;

public class FontPickerListener {
}
