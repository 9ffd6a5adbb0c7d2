package libs;

public class GraphicStringValue {
}
