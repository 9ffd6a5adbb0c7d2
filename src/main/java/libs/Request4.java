/*
 * Pairs a request target with a packet payload. The payload constructor binds the data to the
 * target, and onError and handle are empty hooks for subclasses to override.
 */
package libs;

public abstract class Request4 {
   public Object target;
   public Object data;

   public PacketWriter getBuffer() {
      return (PacketWriter)this.data;
   }

   public RequestTarget getHeader() {
      return (RequestTarget)this.target;
   }

   public void onError(Exception error) {
   }

   public void handle(BitmapHolder holder) {
   }

   public Request4(RequestTarget target, byte[] bytes) {
      this(target, new PacketWriter(bytes));
   }

   public Request4(RequestTarget target, PacketWriter data) {
      this.target = target;
      this.data = data;
      target.bind(data);
   }

   public Request4(RequestTarget target) {
      this.target = target;
   }

   public Request4() {
   }
}
