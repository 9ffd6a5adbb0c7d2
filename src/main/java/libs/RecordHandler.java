package libs;

public interface RecordHandler {
    /**
     * Gets one config together with its index and the shared handler context.
     */
    void handle(Config config, int index, HandlerContext handlerContext);
}
