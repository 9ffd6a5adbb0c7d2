/*
 * Snapshot of volume state, an application list, and active-input and standby flags, with a lookup
 * for the first application and a readable toString. The list reference is stored as it was
 * passed, so later changes the caller makes to it show through here.
 */
package libs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Media3
{
    public final VolumeState volume;
    public final List<ReceiverApp> applications;
    public final boolean activeInput;
    public final boolean standBy;
    
    //Constructor
    public Media3(final VolumeState volume, final ArrayList<ReceiverApp> applications, final boolean activeInput, final boolean standBy)
    {
        this.volume = volume;
        this.applications = applications;
        this.activeInput = activeInput;
        this.standBy = standBy;
    }
    
    /**
     * Returns null rather than throwing when the list is empty.
     */
    public final ReceiverApp getFirstApplication()
    {
        if (this.applications.isEmpty())
            return null;
        
        return this.applications.get(0);
    }
    
    @Override
    public final String toString()
    {
        // A null list prints as <null>. Otherwise the elements are shown through Arrays.toString
        // on the list's array form.
        String applicationsValue = (applications == null) ? "<null>" : Arrays.toString(applications.toArray());
        return "Media{" + "volume: " + volume + ", applications: " + applicationsValue + ", activeInput: " + activeInput + ", standBy: " + standBy + "}";
    }
}
