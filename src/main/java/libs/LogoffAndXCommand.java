/*
 * SMB logoff-and-X request that sets only its command code and wraps the base text in
 * SmbComLogoffAndX[...].
 */
package libs;

public final class LogoffAndXCommand extends SmbAndXCommand {

    public LogoffAndXCommand() {
        super(null);
        command = 116;
    }

    @Override
    public final java.lang.String toString() {
        return new StringBuilder("SmbComLogoffAndX[").append(
                super.toString()).append("]").toString();
    }
}
