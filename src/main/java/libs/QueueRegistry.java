package libs;

import java.util.HashMap;

public abstract class QueueRegistry
{
    /** A map of reserved queue ids. */
    public static final HashMap queueIds = new HashMap();
    
    /** The next available queue id. */
    public static int nextQueueId = 0;

    /** Register a queue. */
    public static int registerQueue(java.lang.String qname)
    {
        // Names must be unique; a duplicate goes to throwIllegalState, and 0 is returned if that
        // returns.
        if (queueIds.containsKey(qname)) {
            ErrorThrower.throwIllegalState("There is already a queue named ".concat(qname));
            return 0;
        }

        // Ids start at 0 and increase by one per new name.
        queueIds.put(qname, nextQueueId++);
        return (int) queueIds.get(qname);
    }
}
