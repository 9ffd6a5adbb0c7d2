/*
 * Holds a window from pos up to limit over a byte array and links segments into a circular doubly
 * linked list. The no-argument form owns a fresh 8192-byte array, while share() makes a second
 * non-owning view of the same array and marks both as shared. writeTo moves bytes from this
 * segment's read position to a sink's tail, compacting the sink only when it is not shared.
 */
package libs;

public final class BufferSegment {
   public final byte[] data;
   public BufferSegment next;
   public final boolean owner;
   public int pos;
   public BufferSegment prev;
   public boolean shared;
   public int limit;

   public BufferSegment(int pos, int limit, byte[] data) {
      this.data = data;
      this.pos = pos;
      this.limit = limit;
      this.shared = true;
      this.owner = false;
   }

   public BufferSegment() {
      this.data = new byte[8192];
      this.owner = true;
      this.shared = false;
   }

   public final BufferSegment remove() {
      BufferSegment result;
      // A lone segment links to itself, so null signals that the list is now empty; otherwise the
      // successor is returned.
      if (this.next != this) {
         result = this.next;
      } else {
         result = null;
      }

      BufferSegment previous = this.prev;
      previous.next = this.next;
      this.next.prev = previous;
      this.next = null;
      this.prev = null;
      return result;
   }

   public final void insertAfter(BufferSegment segment) {
      segment.prev = this;
      segment.next = this.next;
      this.next.prev = segment;
      this.next = segment;
   }

   public final BufferSegment share() {
      this.shared = true;
      return new BufferSegment(this.pos, this.limit, this.data);
   }

   public final void writeTo(BufferSegment sink, int byteCount) {
      if (sink.owner) {
         int sinkLimit = sink.limit;
         int newLimit = sinkLimit + byteCount;
         // Without tail room, compaction is allowed only for an unshared sink whose unread bytes
         // plus byteCount fit in 8192; e.g. pos 4000, limit 8000 and 1000 bytes give 5000, so the
         // 4000 unread bytes move to index 0.
         if (newLimit > 8192) {
            if (sink.shared) {
               ErrorThrower.throwIllegalArgument();
               return;
            }

            int sinkPos = sink.pos;
            if (newLimit - sinkPos > 8192) {
               ErrorThrower.throwIllegalArgument();
               return;
            }

            // compact the sink to make room at its end
            byte[] sinkData = sink.data;
            java.lang.System.arraycopy(sinkData, sinkPos, sinkData, 0, sinkLimit - sinkPos);
            sinkPos = sink.limit;
            sinkLimit = sink.pos;
            sink.limit = sinkPos - sinkLimit;
            sink.pos = 0;
         }

         java.lang.System.arraycopy(this.data, this.pos, sink.data, sink.limit, byteCount);
         sink.limit += byteCount;
         this.pos += byteCount;
      } else {
         ErrorThrower.throwIllegalArgument();
      }
   }
}
