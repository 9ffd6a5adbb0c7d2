/*
 * Holds an object together with a byte tag; both fields are final.
 */
package libs;

public final class TypedValue2 {
      public final         byte type;
      public final Object value;

    public TypedValue2(Object obj, byte b) {
        this.type = b;
        this.value = obj;
    }
}
