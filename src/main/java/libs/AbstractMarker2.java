/*
 * Abstract base with only a public no-argument constructor and no members.
 */
package libs;

public abstract class AbstractMarker2 {
    public AbstractMarker2() {
    }
}
