/*
 * Wraps one value so that equality and hashing delegate to it: two Wrappers are equal when their
 * values are equal, and toString prefixes the value with the class name in brackets.
 */
package libs;

public final class Wrapper {
    public final Object val;
    
    public Wrapper(Object value) {
       this.val = value;
    }
    
    @Override
    public final boolean equals(Object obj) {
       if (this == obj) {
          return true;
       } else if (!(obj instanceof Wrapper)) {
          return false;
       } else {
          Wrapper other = (Wrapper)obj;
          return this.val.equals(other.val);
       }
    }
    
    @Override
    public final int hashCode() {
       return this.val.hashCode();
    }
    
    @Override
    public final String toString() {
       return "[" + this.getClass().getSimpleName() + "] " + this.val;
    }
 }
