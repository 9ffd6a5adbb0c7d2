package libs;

import java.util.LinkedHashMap;

/**
 * One kind of SSH algorithm (key exchange, cipher, MAC, host key, compression): each name that
 * can be negotiated with the class that implements it, in order of preference.
 */
public final class AlgorithmList {
    public final RsaKeyFactory config;
    public final LinkedHashMap<java.lang.String, Class<?>> classes = new LinkedHashMap<>();

    public AlgorithmList(RsaKeyFactory config) {
        this.config = config;
    }

    /** A name added again keeps its place and takes the new class. */
    public synchronized void add(Class cls, java.lang.String name) {
        classes.put(name, cls);
    }

    public synchronized boolean contains(java.lang.String name) {
        return classes.containsKey(name);
    }

    /**
     * A new instance of the class registered under name; a class with a String constructor is
     * given the name (the digests take their algorithm so).
     */
    public java.lang.Object create(java.lang.String name) {
        Class<?> cls;
        synchronized (this) {
            cls = classes.get(name);
        }
        if (cls == null) {
            throw new IllegalArgumentException(name + " is not supported");
        }
        try {
            try {
                return cls.getConstructor(java.lang.String.class).newInstance(name);
            } catch (NoSuchMethodException e) {
                return cls.getConstructor().newInstance();
            }
        } catch (Exception e) {
            throw new IllegalArgumentException(name + " could not be created", e);
        }
    }

    /** The names as an SSH name-list, preferred first when it is in the list. */
    public synchronized java.lang.String names(java.lang.String preferred) {
        StringBuilder list = new StringBuilder();
        if (classes.containsKey(preferred)) {
            list.append(preferred);
        }
        for (java.lang.String name : classes.keySet()) {
            if (!name.equals(preferred)) {
                if (list.length() > 0) {
                    list.append(',');
                }
                list.append(name);
            }
        }
        return list.toString();
    }

    /** The first of the client's names (a comma-separated list) that this list holds, or null. */
    public synchronized java.lang.String negotiate(java.lang.String clientList) {
        for (java.lang.String name : clientList.split(",")) {
            if (classes.containsKey(name.trim())) {
                return name.trim();
            }
        }
        return null;
    }
}
