/*
 * Checked exception holding a numeric code and detail text, either copied from an FtpReply or
 * given directly. An FtpReply's message lines are joined with newlines, with none added after the
 * last, and getMessage returns the detail.
 */
package libs;

public final class ResultException extends Exception {

    public final int code;

    public final String detail;

    public ResultException(FtpReply ftpReply) {
        StringBuilder sb = new StringBuilder();
        String[] messages = ftpReply.messages;
        for (int i = 0; i < messages.length; i++) {
            if (i > 0) {
                sb.append("\n");
            }
            sb.append(messages[i]);
        }
        this.code = ftpReply.replyCode;
        this.detail = sb.toString();
    }

    @Override
    public final String getMessage() {
        return this.detail;
    }

    public ResultException(int code, String detail) {
        this.code = code;
        this.detail = detail;
    }
}
