package libs;

public final class DuplicatingNode extends ConverterPair {
   public DuplicatingNode() {
      super((byte)13, false);
   }

   @Override
   public final ConverterPair createPair() {
      ConverterPair pair = super.createPair();
      PathNode node = (PathNode)pair.first;
      BigIntegerKeyParameters params = (BigIntegerKeyParameters)pair.second;
      return new ConverterPair(new PathNode(node.value.normalize(), node.params), params, false, (byte)3);
   }
}
