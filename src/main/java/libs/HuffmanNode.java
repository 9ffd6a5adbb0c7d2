package libs;

/**
 * A node of the HPACK Huffman decoding tree (RFC 7541, appendix B): an inner node has 256
 * children, indexed by the next 8 input bits; a leaf has none and holds the symbol and the number
 * of bits of its code that fall into this level.
 */
public final class HuffmanNode {
    public final HuffmanNode[] children;
    public final int symbol;
    public final int bits;

    public HuffmanNode() {
        this.children = new HuffmanNode[256];
        this.symbol = 0;
        this.bits = 0;
    }

    public HuffmanNode(int symbol, int bits) {
        this.children = null;
        this.symbol = symbol;
        // A leaf's bits are those of the code below this level: 8 when the code ends on the byte
        // boundary.
        this.bits = ((bits - 1) & 7) + 1;
    }
}
