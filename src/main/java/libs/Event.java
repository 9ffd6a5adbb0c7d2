/*
 * Describes an event with a required non-null source, a numeric code, a success flag and a map of
 * named extras.
 */
package libs;

import java.util.HashMap;

public final class Event {
   public HashMap extras;
   public boolean success;
   public final transient Object source;
   public int code;

   public String toString() {
      StringBuilder sb = new StringBuilder(Event.class.getName());
      sb.append("[source=");
      sb.append(this.source);
      return sb.append("]").toString();
   }

   /**
    * This works only after a constructor that creates the map, because the single-argument
    * constructor leaves extras null.
    */
   public final void addExtra(Object value, String key) {
      this.extras.put(key, value);
   }

   public Event(Object source) {
      if (source == null) {
         ErrorThrower.throwIllegalArgumentMessage("null source");
         throw null;
      } else {
         this.source = source;
      }
   }

   public Event(HandlerContext context, int code, Exception error) {
      this(context);
      this.extras = new HashMap();
      this.code = code;
      // Success means that no error was given; a non-null error is also stored under the
      // "THROWABLE" key.
      this.success = error == null;
      if (error != null) {
         this.addExtra(error, "THROWABLE");
      }

   }

   public Event(Object source, int code, boolean success) {
      this(source);
      this.extras = new HashMap();
      this.code = code;
      this.success = success;
   }
}
