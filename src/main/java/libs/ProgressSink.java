package libs;

/**
 * Takes the progress of a running job, without its total.
 */
public interface ProgressSink {
    void update(long progress);
}
