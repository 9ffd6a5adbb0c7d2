/*
 * Mutable holder of connection and entry options. The constructor sets an empty suffix and extra
 * string, "NONE" encryption, a timeout of 5 and zero flags. Every other field keeps the Java
 * default of zero, false or null.
 */
package libs;

public final class ConnectionSettings
{

    public int maxSize;
    public boolean secure;
    public int port;
    public boolean archived;
    public java.lang.String host;
    public boolean hidden;
    public java.lang.String user;
    public boolean readOnly;
    public long lastModified;
    public java.lang.String label;
    public java.lang.String encryption;
    public java.lang.String suffix;
    public java.lang.String extra;
    /** The dictionary size of an archive, such as "64k" or "2m". */
    public java.lang.String password;
    public int timeout;
    public int flags;
    public int retries;

    public ConnectionSettings()
    {
        suffix = "";
        encryption = "NONE";
        timeout = 5;
        flags = 0;
        extra = "";
    }
}
