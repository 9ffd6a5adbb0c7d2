package libs;

/**
 * Implemented by types that can supply a PointName.
 */
public interface PointNameProvider
{
    abstract public PointName getPointName();
}
