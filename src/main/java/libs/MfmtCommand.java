package libs;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/**
 * MFMT yyyyMMddHHmmss path: sets a file's modification time (UTC) and answers with the time set.
 */
public final class MfmtCommand extends FtpCommand2 {

    @Override
    public final void sendFeatures(ControlChannel channel) {
        String[] parts = getArgument().split(" ", 2);
        if (parts.length < 2) {
            sendReply(501, "Usage: MFMT <time> <path>");
            return;
        }
        String path = toAbsolutePath(parts[1]);
        if (isOutsideRoot(path)) {
            sendLine("550 not possible!");
            return;
        }
        try {
            Date time = ((DateFormat) FormatUtils.timestampFormat.get()).parse(parts[0]);
            FileEntry7 file = FtpCommand2.resolveFile(path);
            if (file == null) {
                sendLine("550 path does not exist!");
            } else if (file.provider().setModified(file, time.getTime(), false, false)) {
                sendReply(213, "Modify=" + parts[0] + "; " + parts[1]);
            } else {
                sendReply(550, "can't set time");
            }
        } catch (ParseException e) {
            sendReply(501, "bad time > " + parts[0]);
        } catch (Throwable t) {
            AppLogger.errorFormat("FTPd", "MFMT", StringUtils2.describe(t));
            sendReply(550, "can't set time");
        }
    }
}
