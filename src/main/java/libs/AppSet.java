/*
 * Holds two required encodable elements and an optional third, and encodes them as a group.
 * toPrimitive adds them in order to an Init collector and wraps it in a GroupNode; the third is
 * left out when it is null.
 */
package libs;

public final class AppSet extends Asn1Object {
    public final Asn1Encodable firstApp;
    public final Asn1Encodable secondApp;
    public Asn1Encodable thirdApp;

    public AppSet(Param s) {
        this.firstApp = (Asn1Encodable) s.get(0);
        this.secondApp = (Asn1Encodable) s.get(1);
        // A parsed sequence with only two elements leaves thirdApp null, so toPrimitive omits it;
        // elements past index 2 are not read.
        if (s.size() > 2) {
            this.thirdApp = (Asn1Encodable) s.get(2);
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

    public AppSet(Asn1Encodable first, Asn1Encodable second, Asn1Encodable third) {
        this.firstApp = first;
        this.secondApp = second;
        this.thirdApp = third;
    }

    public AppSet(Asn1Encodable first, Asn1Encodable second) {
        this.firstApp = first;
        this.secondApp = second;
        this.thirdApp = null;
    }
}
