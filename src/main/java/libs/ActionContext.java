package libs;

public class ActionContext {
}
