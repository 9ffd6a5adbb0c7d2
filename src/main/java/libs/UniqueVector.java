/*
 * A Vector whose only override is add(Object). The mode byte fixed at construction decides whether
 * duplicates are refused.
 */
package libs;

import java.util.Vector;

public final class UniqueVector extends Vector {
   public final byte mode;

   public UniqueVector(byte mode) {
      this.mode = mode;
   }

   // mode 4 rejects elements that are already present
   @Override
	public boolean add(Object element) {
      boolean present;
      switch(this.mode) {
      case 4:
         // indexOf compares with equals and scans the whole vector on each add in this mode.
         present = this.indexOf(element) >= 0;
         break;
      default:
         present = false;
      }

      return present ? false : super.add(element);
   }
}
