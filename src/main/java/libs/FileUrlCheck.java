package libs;

public class FileUrlCheck {
}
