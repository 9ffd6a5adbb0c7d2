package libs;

import java.util.Arrays;

/**
 * An 8.3 name of a FAT directory entry: a base of up to eight characters and an extension of up
 * to three, stored space-padded in eleven bytes.
 */
public final class ShortName {
    public static final ShortName CURRENT_DIR = new ShortName(".", "");
    public static final ShortName PARENT_DIR = new ShortName("..", "");

    private static final String ILLEGAL = "\"*+,./:;<=>?[\\]|";

    public final String base;
    public final String extension;
    public final byte[] bytes;

    public ShortName(String base, String extension) {
        this.base = base;
        this.extension = extension;
        byte[] data = new byte[11];
        Arrays.fill(data, (byte) ' ');
        for (int i = 0; i < Math.min(8, base.length()); i++) {
            data[i] = (byte) base.charAt(i);
        }
        for (int i = 0; i < Math.min(3, extension.length()); i++) {
            data[8 + i] = (byte) extension.charAt(i);
        }
        // A real leading 0xE5 is stored as 0x05, since 0xE5 there marks a deleted entry.
        if ((data[0] & 0xFF) == 0xE5) {
            data[0] = 5;
        }
        this.bytes = data;
    }

    /**
     * The 8.3 name of a file name that already is one; anything else, such as a lower-case letter,
     * a second dot or a part too long, throws IllegalArgumentException.
     */
    public static ShortName parse(String name) {
        if (name.equals(".")) {
            return CURRENT_DIR;
        }
        if (name.equals("..")) {
            return PARENT_DIR;
        }
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        String extension = dot < 0 ? "" : name.substring(dot + 1);
        if (base.isEmpty() || base.length() > 8 || extension.length() > 3) {
            throw new IllegalArgumentException("not an 8.3 name: " + name);
        }
        checkChars(base, name);
        checkChars(extension, name);
        return new ShortName(base, extension);
    }

    private static void checkChars(String part, String name) {
        for (int i = 0; i < part.length(); i++) {
            char c = part.charAt(i);
            if (c < 0x20 || c > 0xFF || c == ' ' || ILLEGAL.indexOf(c) >= 0 || Character.isLowerCase(c)) {
                throw new IllegalArgumentException("illegal character in 8.3 name: " + name);
            }
        }
    }

    /** BASE.EXT, or BASE alone when there is no extension. */
    public String asString() {
        return extension.isEmpty() ? base : base + "." + extension;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ShortName && Arrays.equals(bytes, ((ShortName) o).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return asString();
    }
}
