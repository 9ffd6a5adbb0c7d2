package libs;

public class EventBus {
}
