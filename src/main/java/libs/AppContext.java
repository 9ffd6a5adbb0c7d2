package libs;

public class AppContext {
}
