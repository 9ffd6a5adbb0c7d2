package libs;

public interface ItemConsumer {
}
