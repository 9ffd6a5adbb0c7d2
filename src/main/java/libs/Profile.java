/*
 * Mutable record of cursor, range and text fields plus a fixed level, copied by a shallow clone.
 */
package libs;

public final class Profile implements Cloneable {

    public int index;
    public int size;
    public int mark;
    public int end;
    public boolean active;
    public boolean enabled;

    public int offset;
    public int count;
    public char[] chars;

    public java.lang.String label;
    public java.lang.String prefix;
    public java.lang.String suffix;
    public long stamp;

    public final int level;

    /**
     * Level 1, 3, 5, 7 or 9 is kept with size 8. Any other value, such as 4, becomes level 0 with
     * size 0. mark and end start at -1.
     */
    public Profile(int level) {
        size = 8;
        switch (level) {
            default:
                size = 0;
                this.level = 0;
                break;
            case 1:
                this.level = 1;
                break;
            case 3:
                this.level = 3;
                break;
            case 5:
                this.level = 5;
                break;
            case 7:
                this.level = 7;
                break;
            case 9:
                this.level = 9;
                break;
        }
        active = false;
        mark = -1;
        end = -1;
    }

    @Override
    public final java.lang.Object clone() {
        try {
            return super.clone();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Casting to the inferred type parameter lets a checked exception escape undeclared. The
     * return type only lets callers write throw.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
