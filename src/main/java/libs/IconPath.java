/*
 * Immutable pair of a path and a density value, with a toString that lists both.
 */
package libs;

public final class IconPath {

    public final java.lang.String path;
    public final int density;

    public IconPath(java.lang.String path, int density) {
        this.path = path;
        this.density = density;
    }

    @Override
    public final java.lang.String toString() {
        return "IconPath{path='" + this.path + "', density=" + this.density + "}";
    }
}
