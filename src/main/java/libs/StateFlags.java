/*
 * Plain mutable holder of three boolean flags and an integer level.
 */
package libs;

public final class StateFlags {
   public boolean enabled;
   public boolean visible;
   public boolean locked;
   public int level;
}
