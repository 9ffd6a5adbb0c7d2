/*
 * Holds a caller-supplied context, server config and session together with a new UsbStorageHelper
 * built with tag 7, and has no behavior of its own.
 */
package libs;

public final class SessionHolder {
   public static final Logger2 logger = new Logger2(SessionHolder.class.getSimpleName());
   public final ServerConfig storage;
   public final UsbStorageHelper flagSet;
   public final Context3 context;
   public final BaseSession cache;

   public SessionHolder(Context3 context, ServerConfig storage, BaseSession cache) {
      this.flagSet = new UsbStorageHelper((byte)7);
      this.context = context;
      this.storage = storage;
      this.cache = cache;
   }
}
