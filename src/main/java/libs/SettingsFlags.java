package libs;

public final class SettingsFlags {
    public int count;
    public boolean hidden;
    public String name;
    public boolean readOnly;
    public boolean recursive;
    public boolean overwrite;
    /** The image format when it needs its own decoder (ImageUtils.readImageSize). */
    public boolean isTiff;
    public boolean isJxl;
    public boolean isAvif;
}
