/*
 * A BaseClient built on a CipherAdapter around a CipherEngine created with byte 1.
 */
package libs;

public class HashWrapper extends BaseClient {
   public HashWrapper() {
      super(new CipherAdapter(new CipherEngine((byte) 1)));
   }
}
