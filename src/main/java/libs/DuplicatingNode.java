/*
 * Returns the parent's source pair with its EC public key rebuilt around a normalized point; the
 * second element and the key's params pass through unchanged.
 */
package libs;

public final class DuplicatingNode extends ConverterPair {
   public DuplicatingNode() {
      super((byte)13, false);
   }

   @Override
   public final ConverterPair getSource() {
      ConverterPair pair = super.getSource();
      EcPublicKeyParameters node = (EcPublicKeyParameters)pair.first;
      BigIntegerKeyParameters params = (BigIntegerKeyParameters)pair.second;
      return new ConverterPair(new EcPublicKeyParameters(node.point.normalize(), node.params), params, false, (byte)3);
   }
}
