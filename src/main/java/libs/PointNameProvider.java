package libs;

/**
 * Implemented by types that can supply a StorageQuota.
 */
public interface PointNameProvider
{
    abstract public StorageQuota getPointName();
}
