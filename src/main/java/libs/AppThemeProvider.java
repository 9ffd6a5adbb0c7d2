/*
 * Holds an object identifier and an encodable value read from positions 0 and 1 of a Param, and
 * emits them in that order inside a GroupNode.
 */
package libs;

public final class AppThemeProvider extends Asn1Object {
   public final Asn1ObjectIdentifier app;
   public final Asn1Encodable core;

   public AppThemeProvider(Param param) {
      this.app = (Asn1ObjectIdentifier)param.getElement(0);
      this.core = param.getElement(1);
   }

   @Override
   public final Theme toPrimitive() {
      Init init = new Init((byte)0);
      init.addCore(this.app);
      init.addCore(this.core);
      return new GroupNode(init);
   }
}
