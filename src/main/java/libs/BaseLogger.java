package libs;

/**
 * A LogSink that passes messages at or above its level (android.util.Log's levels, 2 VERBOSE to
 * 7 ASSERT).
 */
public abstract class BaseLogger implements LogSink {
    public final int level;

    public BaseLogger(int level) {
        this.level = level;
    }

    @Override
    public boolean isLoggable(int level) {
        return level >= this.level;
    }
}
