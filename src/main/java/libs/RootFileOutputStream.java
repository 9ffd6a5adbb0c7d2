package libs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Output stream that writes to a temporary file and copies it to the destination
 * through a root shell when closed.
 * <p>
 * - cp -f використовується лише якщо append=true.
 * - Закриття з sync() і видаленням tmp, якщо копіювання не вдалося.
 */
public final class RootFileOutputStream extends OutputStream {

    public final String destinationPath;
    public final FileOutputStream out;
    public final File tempFile;
    public volatile boolean closed = false;

    /**
     * Any failure, including an IOException from the root copy, leaves unchecked through
     * sneakyThrow, even though only FileNotFoundException is declared.
     */
    public RootFileOutputStream(String path, boolean append) throws FileNotFoundException {
        try {
            this.destinationPath = path;

            // Create short unique temp file name in a tmp directory
            String unique = UUID.randomUUID().toString().replace("-", "");
            File tempDir = new File(AppUtils2.getTempDir());
            // A UUID without hyphens has 32 hex characters, so the name is "mv_" plus 32
            // characters.
            tempFile = new File(tempDir, "mv_" + unique);

            RootAccess suManager = RootAccess.getInstance();
            // If appending and original file exists, copy it to temp using root
            if (append && suManager.isAccessible(path)) {
                String copyCommand = "cp -f \"" + escapeShell(path) + "\" \"" + escapeShell(tempFile.getAbsolutePath()) + "\"";
                try {
                    // переконаємося, що команда відпрацювала
                    boolean success = suManager.execute(copyCommand);
                    if (!success) {
                        throw new IOException("Failed to prepare append via root: " + path);
                    }
                } catch (Exception e) {
                    throw new IOException("Root preparation failed", e);
                }
            }

            // If append is false or the destination is absent, the temp file starts empty.
            // Otherwise writes continue after the copied content.
            out = new FileOutputStream(tempFile, append);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // A second call returns at once, even if the first one threw.
        if (closed) return;
        closed = true;
        // Ensure data is on disk
        try {
            // Sync and close failures are ignored so that the copy below is still attempted.
            out.getFD().sync();
        } catch (IOException ignored) {
        }
        try {
            out.close();
        } catch (IOException ignored) {
        }

        // Move temp to destination using root
        RootAccess suManager = RootAccess.getInstance();
        String srcEscaped = escapeShell(tempFile.getAbsolutePath());
        String dstEscaped = escapeShell(destinationPath);
        // "cat >" rewrites the existing destination in place. A failing restorecon is tolerated,
        // and rm runs only after cat succeeds.
        String moveCommand = "cat \"" + srcEscaped + "\" > \"" + dstEscaped + "\" && (restorecon \"" + dstEscaped + "\" || true) && rm -f \"" + srcEscaped + "\"";
        try {
            boolean success = suManager.execute(moveCommand);
            if (!success) {
                // cleanup temp if anything failed
                if (tempFile.exists()) tempFile.delete();
                // The catch just below catches this and rethrows it wrapped as "Root move failed".
                throw new IOException("Failed to move file to root destination: " + destinationPath);
            }
        } catch (Exception e) {
            if (tempFile.exists()) tempFile.delete();
            throw new IOException("Root move failed", e);
        }
    }

    // Escapes the characters that stay special inside double quotes in sh
    private static String escapeShell(String value) {
        // Backslashes are doubled first, so the escapes added for ", $ and ` are not doubled
        // again. Example: a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("$", "\\$").replace("`", "\\`");
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, so the cast goes unchecked and the
        // original throwable propagates unchanged.
        throw (T) thrown;
    }
}
