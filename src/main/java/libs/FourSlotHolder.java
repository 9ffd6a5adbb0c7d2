package libs;

/**
 * Four ChildHelper cells handled as a unit in a fixed order.
 */
public final class FourSlotHolder extends AbstractKeyAgreement implements Marker11 {

    public final ChildHelper cellA;
    public final ChildHelper cellB;
    public final ChildHelper cellC;
    public final ChildHelper cellD;

    /**
     * Cells are read from the stream A to D (an OpenPGP DSA key's p, q, g and y). encode writes them in the same order, and the two
     * orders must stay matched.
     */
    public FourSlotHolder(ObjectStream stream) {
        this.cellA = new ChildHelper(stream);
        this.cellB = new ChildHelper(stream);
        this.cellC = new ChildHelper(stream);
        this.cellD = new ChildHelper(stream);
    }

    @Override
    public final void encode(DelegatingOutputStream stream) {
        cellA.process(stream);
        cellB.process(stream);
        cellC.process(stream);
        cellD.process(stream);
    }
}
