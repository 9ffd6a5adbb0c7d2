package libs;

/**
 * DEFAULT_FLAGS is a compile-time constant, so reading it does not run the static block.
 */
public abstract class Constants2 {

   public static final int DEFAULT_FLAGS = 0;

   static {
      // reading the field makes RootInfo initialize
      String root = RootInfo.root;
   }
}
