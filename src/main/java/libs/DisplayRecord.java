/*
 * Mutable holder for an entry's path, enabled flag, MIME type and titles.
 */
package libs;

public final class DisplayRecord {
    public java.lang.String path;
    public boolean enabled;
    public java.lang.String mimeType;
    public java.lang.String title;
    public java.lang.String subtitle;
}
