/*
 * Construction never yields an instance: a null service path throws a NullPointerException with a
 * message, and any other path throws one with no message. The Hashtables created in the static
 * block and the constructor are discarded.
 */
package libs;

import java.util.Hashtable;

public final class ServiceRegistration {

    static {
        new Hashtable<>();
    }

    public ServiceRegistration(UrlSource service) {
        super();
        if (service.path == null)
            throw new NullPointerException("Service name is null");
        new Hashtable<>();
        // Both paths end in a NullPointerException
        throw null;
    }
}
