/*
 * Records an edit as a kind code with from and to positions; toString labels kinds 1, 2, 4 and 8
 * as add, rm, up and mv.
 */
package libs;

public final class EditEntry {
   public int kind;
   public int from;
   public int to;

   public EditEntry(int kind, int from, int to) {
      this.kind = kind;
      this.from = from;
      this.to = to;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && this.getClass() == obj.getClass()) {
         EditEntry other = (EditEntry)obj;
         if (this.kind != other.kind) {
            return false;
         } else if (this.kind == 8 && Math.abs(this.to - this.from) == 1 && this.to == other.from && this.from == other.to) {
            return true;
         } else {
            return this.to == other.to && this.from == other.from;
         }
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      return (this.kind * 31 + this.from) * 31 + this.to;
   }

   @Override
   public final String toString() {
      // Starts with the identity hash in hex, so two equal entries still print differently.
      StringBuilder builder = (new StringBuilder()).append(Integer.toHexString(System.identityHashCode(this))).append("[");
      String label;
      switch(this.kind) {
      case 1:
         label = "add";
         break;
      case 2:
         label = "rm";
         break;
      case 4:
         label = "up";
         break;
      case 8:
         label = "mv";
         break;
      default:
         label = "??";
      }

      return builder.append(label).append(",s:").append(this.from).append("c:").append(this.to).append(",p:null]").toString();
   }
}
