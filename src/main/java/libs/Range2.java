/*
 * Holds start, end and length; size returns length minus end. Start and end are narrowed to short,
 * so values above 32767 wrap.
 */
package libs;

public abstract class Range2 {
   public final short start;
   public final short end;
   public final int length;

   public Range2(int start, int end, long align) {
      this.start = (short)start;
      this.end = (short)end;
      this.length = IoUtils.toInt(align);
   }

   public final int size() {
      return this.length - this.end;
   }
}
