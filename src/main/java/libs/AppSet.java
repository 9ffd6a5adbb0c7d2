package libs;

public final class AppSet extends NodeObject {
    public final NodeElement firstApp;
    public final NodeElement secondApp;
    public NodeElement thirdApp;

    /**
     * The list needs at least two elements; a third is optional.
     */
    public AppSet(NodeList s) {
        this.firstApp = (NodeElement) s.get(0);
        this.secondApp = (NodeElement) s.get(1);
        if (s.size() > 2) {
            this.thirdApp = (NodeElement) s.get(2);
        }
    }

    @Override
    public final Node toNode() {
        NodeBuilder v = new NodeBuilder((byte) 0);
        v.addCore(this.firstApp);
        v.addCore(this.secondApp);
        if (this.thirdApp != null) {
            v.addCore(this.thirdApp);
        }
        return new GroupNode(v);
    }

    public AppSet(NodeElement first, NodeElement second, NodeElement third) {
        this.firstApp = first;
        this.secondApp = second;
        this.thirdApp = third;
    }

    public AppSet(NodeElement first, NodeElement second) {
        this.firstApp = first;
        this.secondApp = second;
        this.thirdApp = null;
    }
}
