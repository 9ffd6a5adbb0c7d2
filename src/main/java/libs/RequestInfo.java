/*
 * Plain mutable holder for an enabled flag, owner reader, name, config and item list.
 */
package libs;

public final class RequestInfo {
   public boolean enabled;
   public ByteReader owner;
   public String name;
   public Config config;
   public java.util.List items;
}
