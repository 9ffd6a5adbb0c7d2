package libs;

/**
 * What the system's volume list says about one storage path: its label, and the disk flags as
 * text ("8" marks a USB disk).
 */
public final class VolumeLabel {
    public String name;
    public String flags;
}
