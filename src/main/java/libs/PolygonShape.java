package libs;

public final class PolygonShape extends ShapeElement {

    @Override
    public final java.lang.String shapeName() {
        // Returns the name this shape goes by.
        return "polygon";
    }
}
