package libs;

public class IntentHelper {
}
