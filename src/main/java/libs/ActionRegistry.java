package libs;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A set of actions (ActionContext animations) that play as one: each action added gets one
 * ActionEntry, kept in order and by its action (ConverterPair kind 0 adds them).
 */
public final class ActionRegistry {
    public final ArrayList entries = new ArrayList();
    public final HashMap entriesByKey = new HashMap();
}
