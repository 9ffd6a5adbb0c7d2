/*
 * Immutable name/value pair whose equality and hash cover both fields; value may be null, and the
 * pair then prints as the bare name.
 */
package libs;

import java.io.Serializable;

public final class NameValuePair implements Cloneable, Serializable {
  public final java.lang.String value;
  public final java.lang.String name;

  public NameValuePair(java.lang.String name, java.lang.String value) {
    this.name = name;
    this.value = value;
  }

  @Override
  public final java.lang.Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  @Override
  public final boolean equals(java.lang.Object other) {
    if (other == null) {
      return false;
    } else if (this == other) {
      return true;
    } else if (!(other instanceof NameValuePair)) {
      return false;
    } else {
      NameValuePair pair = (NameValuePair) other;
      java.lang.String otherValue = pair.value;
      // The name must be non-null because it is dereferenced here. Values match when both are null
      // or equal, so ("a",null) equals ("a",null) but not ("a","").
      return !this.name.equals(pair.name) || this.value != otherValue && (this.value == null || !this.value.equals(otherValue)) ? false : true;
    }
  }

  @Override
  public final int hashCode() {
    // Folds the name and then the value into a seed of 17, covering the same fields equals
    // compares.
    return HexFormat.hash(HexFormat.hash(17, this.name), this.value);
  }

  @Override
  public final java.lang.String toString() {
    java.lang.String text;
    // A null value prints only the name: ("debug",null) gives "debug", while ("a","1") gives
    // "a=1".
    if (this.value == null) {
      text = this.name;
    } else {
      text = this.name + "=" + this.value;
    }

    return text;
  }
}
