package libs;

import java.util.ArrayList;
import java.util.List;

/**
 * The relationships of one DOCX part (its .rels file): id, target and type of each.
 */
public final class LoadTask {
    public static final LoadTask EMPTY = new LoadTask(new ArrayList());

    /** KeyValueTriple(id, target, type) each. */
    public final List relationships;

    public LoadTask(List relationships) {
        this.relationships = relationships;
    }

    /** The target of the relationship with that id, or null. */
    public String findTarget(String id) {
        for (Object item : relationships) {
            KeyValueTriple relationship = (KeyValueTriple) item;
            if (relationship.key.equals(id)) {
                return relationship.value;
            }
        }
        return null;
    }

    /** The targets of every relationship of that type, in document order. */
    public List findTargetsByType(String type) {
        ArrayList targets = new ArrayList();
        for (Object item : relationships) {
            KeyValueTriple relationship = (KeyValueTriple) item;
            if (relationship.source.equals(type)) {
                targets.add(relationship.value);
            }
        }
        return targets;
    }
}
