package libs;

/** The order class of a task a connection runs; DEFAULT runs in submission order. */
public enum TaskPriority {
    DEFAULT
}
