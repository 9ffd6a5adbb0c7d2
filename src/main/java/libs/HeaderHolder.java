package libs;

import java.util.List;

/**
 * The central directory of a zip archive: its entries (ArchiveEntry), their local header offsets
 * sorted (offsets), whether any entry is encrypted, the entry an EntryFilter matched while reading
 * (value) and the digital signature record, if any.
 */
public final class HeaderHolder {
    public List entries;
    public List offsets;
    public boolean encrypted;
    public Object value;
    public Object digitalSignature;
}
