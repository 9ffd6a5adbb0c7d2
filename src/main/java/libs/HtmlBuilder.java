package libs;

public class HtmlBuilder {
}
