/*
 * Registers RIPEMD160 entries through the handler, in order: the message digest with its alias and
 * implementation class, the HMAC algorithm and its alias, and then key factory and Mac names for
 * PBE with HMAC-RIPEMD160.
 */
package libs;

public class RipeMd160Registration extends ProviderRegistrar2 {
   @Override
   public final void configure(PathActionHandler handler) {
      ProviderRegistrar2.addHmacAlgorithm(handler, "RIPEMD160",
            MiscUtils.appendAndLog(MiscUtils.logAndBuild(CopyableMessage.class, handler, "MessageDigest.RIPEMD160", "Alg.Alias.MessageDigest."), Algorithms.ripeMd160, handler,
            "RIPEMD160", RipeMd160Spi.class), HmacRipeMd160Mac.class.getName());
      ProviderRegistrar2.addHmacAlias("RIPEMD160", Algorithms.hmacRipeMd160, handler);
      handler.onPathRenamed("SecretKeyFactory.PBEWITHHMACRIPEMD160", PbeHmacRipeMd160KeyFactory.class.getName());
      handler.onPathRenamed("Mac.PBEWITHHMACRIPEMD160", RipeMd160Spi.class.getName());
   }
}
