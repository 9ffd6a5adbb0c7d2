/*
 * Mutable holder for a single TypefacePreviewView reference.
 */
package libs;

public final class StateHolder {
   public TypefacePreviewView holder;
}
