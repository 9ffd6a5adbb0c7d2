package libs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class SessionRegistry {

  public static final Map registry = Collections.synchronizedMap(new HashMap());

  public static void unregister(ShizukuApplication app) {
    ArrayList idsToRemove = new ArrayList();
    // Keys are collected first because removing while iterating would break the iteration.
    // Matching is by identity.
    Set entries = registry.entrySet();
    synchronized (registry) {
      for (Object entry : entries) {
        Map.Entry mapEntry = (Map.Entry) entry;
        if (mapEntry.getValue() == app) {
          idsToRemove.add(mapEntry.getKey());
        }
      }
    }
    for (Object idToRemove : idsToRemove) {
      registry.remove((String) idToRemove);
    }
  }
}
