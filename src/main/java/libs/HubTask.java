package libs;

public class HubTask {
}
