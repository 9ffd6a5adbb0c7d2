package libs;

/** Receives the commands of a vector path, in SVG path terms, one call per command. */
public interface PathCommandSink {
    void moveTo(float x, float y);

    void lineTo(float x, float y);

    void cubicTo(float x1, float y1, float x2, float y2, float x, float y);

    void quadTo(float x1, float y1, float x, float y);

    void arcTo(float rx, float ry, float xAxisRotation, boolean largeArc, boolean sweep, float x, float y);

    void close();
}
