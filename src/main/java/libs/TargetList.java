/*
 * Keeps AV pairs in insertion order and finds them by attribute, comparing the attribute with ==
 * rather than equals; addOrReplace leaves at most one pair per attribute when every insert goes
 * through it.
 */
package libs;

import java.util.ArrayList;
import java.util.Iterator;

public final class TargetList {
    public static final Logger2 LOG = new Logger2(TargetList.class.getSimpleName());
    public ArrayList targets = new ArrayList();

    public final AvPair findTarget(AvId avId) {
        // Returns the first pair with a matching attribute, or null when the list has none.
        Iterator iterator = this.targets.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                return null;
            }
            AvPair next = (AvPair) iterator.next();
            if (next.attribute == avId) {
                return next;
            }
        }
    }

    public final void addOrReplace(AvPair avPair) {
        Iterator iterator = this.targets.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                break;
            }
            AvPair existing = (AvPair) iterator.next();
            if (existing.attribute == avPair.attribute) {
                // Removing inside the iterator loop is only allowed because the loop breaks at
                // once; carrying on would throw ConcurrentModificationException. The replacement
                // is appended, so a replaced attribute moves to the end.
                this.targets.remove(existing);
                break;
            }
        }
        this.targets.add(avPair);
    }

    public final boolean containsTarget(AvId avId) {
        Iterator iterator = this.targets.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                return false;
            }
            if (((AvPair) iterator.next()).attribute == avId) {
                return true;
            }
        }
    }

    @Override
    public final java.lang.String toString() {
        return "TargetInfo{targetInfo=" + this.targets + "}";
    }
}
