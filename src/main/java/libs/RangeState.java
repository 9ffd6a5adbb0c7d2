/*
 * Holds a range's start, end, total and part count. Kind 1 sets all four to -1, and other kinds
 * leave them zero.
 */
package libs;

public final class RangeState {
  public long start;
  public long end;
  public long total;
  public int parts;

  public RangeState(final byte kind) {
    switch (kind) {
      case 1:
        start = -1L;
        end = -1L;
        total = -1L;
        parts = -1;
        return;
      default:
        return;
    }
  }
}
