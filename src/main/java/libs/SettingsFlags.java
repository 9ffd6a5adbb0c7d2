package libs;

public final class SettingsFlags {
    public int count;
    public boolean hidden;
    public String name;
    public boolean readOnly;
    public boolean recursive;
    public boolean overwrite;
}
