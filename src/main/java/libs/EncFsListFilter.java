/*
 * Filters a directory listing of encrypted names. For each entry it turns the stored name into a
 * shown name and builds a result entry under the prefix, then lets the delegate probe decide. A
 * plain name is not decrypted: its entry is built but hidden and rejected. A name that fails only
 * the name checksum keeps its raw form and is marked corrupted. Any other error is logged and the
 * entry is rejected. result, checksumMismatch and plainName are overwritten on each call, so a
 * caller reads them for the latest entry only.
 */
package libs;

public final class EncFsListFilter extends TypeProbe {
    public final String dirPath;
    public final TypeProbe delegate;
    public final LocalStorageRoot fs;
    public final String prefix;
    /**
     * Set on each call that gets past name decoding; if a later error is thrown and caught, it may
     * still hold the previous entry.
     */
    public FileEntry7 result;
    public boolean checksumMismatch;
    public boolean plainName;

    public EncFsListFilter(LocalStorageRoot encfsExplorer, String str, String str2, TypeProbe typeProbe) {
        this.fs = encfsExplorer;
        this.dirPath = str;
        this.prefix = str2;
        this.delegate = typeProbe;
    }

    @Override
    public final boolean isVpType(FileEntry7 vpfile) {
        String k;
        try {
            // The plain-name test looks at the label, but the name passed on to decryption comes
            // from getName; the flag is also reset here on every call.
            this.plainName = EncfsExplorer.isPlainName(vpfile.label);
            this.checksumMismatch = false;
            if (this.plainName) {
                k = vpfile.getName();
            } else {
                try {
                    k = this.fs.cipherState.decryptFileName(vpfile.getName(), this.dirPath, null);
                } catch (Throwable e) {
                    // Names failing the checksum are kept as-is and marked corrupted
                    if (!StringUtils2.describeMessage(e).contains("Mismatch in file name checksum")) {
                        // Any other failure leaves this inner catch and lands in the outer catch,
                        // which logs it and returns false.
                        throw e;
                    }
                    String m = vpfile.getName();
                    this.checksumMismatch = true;
                    k = m;
                }
            }
            // The shown name is joined under the prefix, and the entry is built for plain names
            // too, so result is set on both paths.
            this.result = this.fs.initEntry(vpfile, StringUtils2.joinPath(this.prefix, k));
            if (!this.plainName) {
                if (this.checksumMismatch) {
                    this.result.setStatus("corrupted");
                    FileEntry7 entry = this.result;
                    // Prefixes the label so a corrupted name stands out in the listing: a label
                    // "notes" becomes "*notes".
                    entry.setLabel("*" + this.result.label);
                }
                // Only decoded entries reach the delegate; its answer is returned unchanged,
                // corrupted entries included.
                if (this.delegate.isVpType(this.result)) {
                    return true;
                }
                return false;
            }
            // Plain-named entries are flagged ignored, not listable and not visible, and false is
            // returned without asking the delegate.
            this.result.ignored = true;
            this.result.listable = false;
            this.result.visible = false;
            return false;
        } catch (Throwable th) {
            // Errors are logged with the explorer and LIST tags, and the entry is dropped from the
            // listing instead of failing the whole list.
            AppLogger.warnFormat("EncFsExplorer", "LIST", StringUtils2.describe(th));
            return false;
        }
    }
}
