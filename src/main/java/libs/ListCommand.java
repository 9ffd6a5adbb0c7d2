package libs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Folder listings over the data connection: kind 0 LIST ("ls -l" lines), 1 MLSD (facts lines),
 * 2 NLST (names only). Hidden entries are shown when the account allows it (the session's
 * keepAlive flag, set from the account's show-hidden field).
 */
public final class ListCommand extends FtpCommand2 {
    public final byte kind;

    public ListCommand(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void sendFeatures(ControlChannel channel) {
        String arg = getArgument();
        // "LIST -la" style options are skipped.
        while (arg.startsWith("-")) {
            int space = arg.indexOf(' ');
            arg = space < 0 ? "" : arg.substring(space + 1).trim();
        }
        String path = toAbsolutePath(arg);
        if (isOutsideRoot(path)) {
            sendLine("550 not possible!");
            return;
        }
        FileEntry7 dir = FtpCommand2.resolveFile(path);
        if (dir == null) {
            sendLine("550 path does not exist!");
            return;
        }
        ArrayList entries = new ArrayList();
        if (dir.isDirectory) {
            for (Object o : AppUtils3.listFiles(dir.path)) {
                FileEntry7 entry = (FileEntry7) o;
                if (session.keepAlive || !entry.getName().startsWith(".")) {
                    entries.add(entry);
                }
            }
        } else if (kind != 1) {
            entries.add(dir);
        } else {
            sendReply(501, "not a directory");
            return;
        }
        StringBuilder text = new StringBuilder();
        SimpleDateFormat recent = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
        SimpleDateFormat old = new SimpleDateFormat("MMM dd  yyyy", Locale.US);
        long halfYear = System.currentTimeMillis() - 183L * 24 * 3600 * 1000;
        for (Object o : entries) {
            FileEntry7 entry = (FileEntry7) o;
            if (kind == 2) {
                text.append(entry.getName());
            } else if (kind == 1) {
                text.append(FactsFormatter.buildFacts(session, entry)).append(' ').append(entry.getName());
            } else {
                text.append(entry.isDirectory ? 'd' : '-').append(entry.canWrite ? "rw-rw-rw-" : "r--r--r--")
                        .append(" 1 owner group ").append(entry.isDirectory ? 0 : entry.size()).append(' ')
                        .append((entry.modified > halfYear ? recent : old).format(new Date(entry.modified))).append(' ').append(entry.getName());
            }
            text.append("\r\n");
        }
        sendReply(150, "Opening data connection");
        if (session.openDataConnection()) {
            sendLine(getDataConnectionError("could not open socket"));
            releaseSession();
            return;
        }
        byte[] bytes = text.toString().getBytes(session.charset);
        boolean sent = session.sendBytes(0, bytes.length, bytes);
        releaseSession();
        if (sent) {
            sendReply(226, "Transfer complete");
        } else {
            sendReply(426, "Transfer aborted");
        }
    }
}
