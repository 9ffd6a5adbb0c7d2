package libs;

public class ConvertListener {
}
