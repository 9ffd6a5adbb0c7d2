package libs;

public class ContentSource {
}
