package libs;

/**
 * Work sent to a cast device off the UI thread: kind 0 seeks to position (ms), kind 2 toggles
 * between playing and paused. A failure is logged and shown.
 */
public final class CastSessionTask implements Runnable {
    public final byte kind;
    public final long position;
    public final CastSession session;

    public CastSessionTask(byte kind, long position, CastSession session) {
        this.kind = kind;
        this.position = position;
        this.session = session;
    }

    public CastSessionTask(CastSession session, byte kind) {
        this(kind, 0L, session);
    }

    @Override
    public void run() {
        DlnaController protocol = session.protocol;
        try {
            switch (kind) {
                case 0:
                    protocol.seek(position / 1000.0d);
                    break;
                default:
                    if (protocol.isPlaying()) {
                        protocol.pause();
                    } else {
                        protocol.resume();
                    }
                    break;
            }
        } catch (Throwable th) {
            String error = StringUtils2.stackTraceOf(th);
            AppLogger.errorFormat("Cast", kind == 0 ? "SEEK" : "PLAY", error);
            ToastUtils.show(error);
        }
    }
}
