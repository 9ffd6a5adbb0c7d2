package libs;

/**
 * The device picked in the cast dialog: a new CastSession for it becomes the current one (the old
 * one stops), and the file starts playing there at offset. Entries carry their device in data:
 * [icon URL, type ("0" Cast receiver, "1" DLNA renderer), address or description base URL, port
 * or host, capabilities].
 */
public final class CastDeviceCallback implements SelectionListener {
    public final FileEntry7 item;
    public final long offset;
    public final PlaybackListener listener;

    public CastDeviceCallback(FileEntry7 item, long offset, PlaybackListener listener) {
        this.item = item;
        this.offset = offset;
        this.listener = listener;
    }

    @Override
    public void onAction(ScannerDialog dialog, ListEntry entry) {
        String type = String.valueOf(entry.getDataAt(1));
        // Taken first: a new session makes itself the current one.
        CastSession previous = CastSession.getCurrent();
        CastSession session;
        if ("1".equals(type)) {
            // A renderer is found again by its description base URL (http://host:port).
            session = new CastSession("1", String.valueOf(entry.getDataAt(3)), 0, null, null, null,
                    String.valueOf(entry.getDataAt(2)), 20000L);
        } else {
            Object capabilities = entry.getDataAt(4);
            session = new CastSession("0", String.valueOf(entry.getDataAt(2)),
                    AppUtils4.parseIntOr(8009, String.valueOf(entry.getDataAt(3))), null,
                    capabilities == null ? null : String.valueOf(capabilities), null, null, 20000L);
        }
        if (previous != null) {
            previous.stop();
        }
        session.listener = listener;
        CastSession.sessions.put(session.sessionId, session);
        new InterruptibleThread(new CastPlaybackTask(session, true, item, offset, listener)).start();
    }

    @Override
    public void onOpen(ScannerDialog dialog) {
        // The cast dialog opens nothing besides playing on the device.
    }

    @Override
    public void onRename(ScannerDialog dialog, String name) {
        // Devices keep the names they announce.
    }
}
