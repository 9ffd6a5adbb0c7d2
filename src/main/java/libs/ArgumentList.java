/*
 * A raw Vector whose element type depends on the methods used: setCallback, startAll,
 * addCurrentTask, closeAll and stopAll treat entries as SsdpListener, the two resolve methods and
 * findByName treat them as ArgumentNamer, and the indexed getters cast to their own return types.
 * A list must hold only the type its methods cast to, since a mismatch raises ClassCastException,
 * which only getArgAt and getEntryAt catch.
 */
package libs;

import java.util.Vector;

public final class ArgumentList extends Vector {

    public void setCallback(UpnpDevice callback) {
        int size = size();
        for (int i = 0; i < size; i++)
            ((SsdpListener) get(i)).device = callback;
    }

    /**
     * Copies a value into each argument whose direction child is "in" in any case, taking it from
     * the same-named argument in al; arguments with no direction are left to resolveOutArguments.
     */
    public void resolveInArguments(ArgumentList al) {
        int n = size();
        for (int i = 0; i < n; i++) {
            ArgumentNamer aa1 = (ArgumentNamer) get(i);
            java.lang.String direction = aa1.node.getChildValue("direction");
            boolean isInArgument = (direction == null ? false : direction.equalsIgnoreCase("in"));
            if (isInArgument) {
                java.lang.String argName = aa1.getName();
                ArgumentNamer aa2 = al.findByName(argName);
                if (aa2 == null) {
                    // The return stops the loop at the first missing name, so later arguments keep
                    // their old values if the helper comes back.
                    ErrorThrower.throwIllegalArgumentMessage(StringUtils.concat("Argument \"", argName, "\" missing."));
                    return;
                }
                aa1.setValue(aa2.getValue());
            }
        }
    }

    /**
     * Complements resolveInArguments by taking every argument whose direction is missing or
     * anything but "in", so "OUT" and a null direction are both copied.
     */
    public void resolveOutArguments(ArgumentList al) {
        int n = size();
        for (int i = 0; i < n; i++) {
            ArgumentNamer aa1 = (ArgumentNamer) get(i);
            java.lang.String direction = aa1.node.getChildValue("direction");
            boolean isInArgument = (direction == null ? false : direction.equalsIgnoreCase("in"));
            if (!isInArgument) {
                java.lang.String argName = aa1.getName();
                ArgumentNamer aa2 = al.findByName(argName);
                if (aa2 == null) {
                    ErrorThrower.throwIllegalArgumentMessage(StringUtils.concat("Argument \"", argName, "\" missing."));
                    return;
                }
                aa1.setValue(aa2.getValue());
            }
        }
    }

    /**
     * Linear scan that returns the first entry whose non-null name equals argName, so among
     * duplicates the earliest wins; a null argName never matches and yields null.
     */
    public ArgumentNamer findByName(java.lang.String argName) {
        int n = size();
        for (int i = 0; i < n; i++) {
            ArgumentNamer aa = (ArgumentNamer) get(i);
            java.lang.String name = aa.getName();
            if ((name != null) && (name.equals(argName)))
                return aa;
        }
        return null;
    }

    /**
     * An out-of-range index and a non-UpnpService element both give null instead of an exception,
     * as in getEntryAt.
     */
    public UpnpService getArgAt(int index) {
        try {
            return (UpnpService) get(index);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Unlike the other two getters, a bad index or a wrong element type propagates as an
     * exception.
     */
    public ActionArguments getItemAt(int index) {
        return (ActionArguments) get(index);
    }

    public SessionInfo getEntryAt(int index) {
        try {
            return (SessionInfo) get(index);
        } catch (Exception e) {
            return null;
        }
    }

    public void startAll() {
        int size = size();
        for (int i = 0; i < size; i++) {
            // The thread is stored on the listener before it starts, so stopAll can later drop the
            // reference.
            SsdpListener l = (SsdpListener) get(i);
            (l.listenerThread = new Thread(l, "MiX.SSDPSearchSocket")).start();
        }
    }

    public void addCurrentTask() {
        // A listener is added only when a local IP is found; with none, the list is unchanged.
        java.lang.String task = AddressParser.getLocalIp();
        if (task != null) {
            SsdpListener l = new SsdpListener(task);
            add(l);
        }
    }

    public void closeAll() {
        int size = size();
        for (int i = 0; i < size; i++) {
            SsdpListener l = (SsdpListener) get(i);
            l.close3();
        }
        // Listeners are closed before removal and the list is empty afterwards, while stopAll
        // closes the same way but keeps the entries.
        clear();
    }

    public void stopAll() {
        int size = size();
        for (int i = 0; i < size; i++) {
            SsdpListener l = (SsdpListener) get(i);
            // Each close is guarded on its own, so a listener that fails to close does not keep
            // the rest from closing.
            try {
                l.close3();
                l.listenerThread = null;
            } catch (Throwable e) {
            }
        }
    }

}
