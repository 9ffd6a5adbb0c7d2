package libs;

/**
 * FAT variant of a volume, by the width of its allocation table entries.
 */
public enum FatType {
    FAT12,
    FAT16,
    FAT32
}
