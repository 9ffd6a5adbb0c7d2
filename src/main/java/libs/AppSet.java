package libs;

public final class AppSet extends Asn1Object {
    public final Core firstApp;
    public final Core secondApp;
    public Core thirdApp;

    /**
     * The list needs at least two elements; a third is optional.
     */
    public AppSet(Param s) {
        this.firstApp = (Core) s.get(0);
        this.secondApp = (Core) s.get(1);
        if (s.size() > 2) {
            this.thirdApp = (Core) s.get(2);
        }
    }

    @Override
    public final Theme toPrimitive() {
        Init v = new Init((byte) 0);
        v.addCore(this.firstApp);
        v.addCore(this.secondApp);
        if (this.thirdApp != null) {
            v.addCore(this.thirdApp);
        }
        return new GroupNode(v);
    }

    public AppSet(Core first, Core second, Core third) {
        this.firstApp = first;
        this.secondApp = second;
        this.thirdApp = third;
    }

    public AppSet(Core first, Core second) {
        this.firstApp = first;
        this.secondApp = second;
        this.thirdApp = null;
    }
}
