/*
 * Immutable pair of a long timestamp and a name; getName returns the stored name.
 */
package libs;

public final class TimedName
{
    public final long timestamp;
    public final java.lang.String name;

    public TimedName( long timestamp, java.lang.String name)
    {
        this.timestamp = timestamp;
        this.name = name;
    }

    public final java.lang.String getName()
    {
        return name;
    }
}
