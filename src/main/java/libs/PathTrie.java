/*
 * Concurrent trie keyed by lowercased path segments, holding at most one PathNode2 per level in b.
 * insert walks the segments and creates children on demand, find walks as far as matching children
 * go, and remove clears any expired subtree on its path. The children map and the atomic updater
 * let threads insert and read without external locking.
 */
package libs;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class PathTrie
{
    public static final AtomicReferenceFieldUpdater ROOT_UPDATER =
            AtomicReferenceFieldUpdater.newUpdater(PathTrie.class, PathNode2.class, "b");

    public final ConcurrentHashMap children = new ConcurrentHashMap();
    // looked up by name through ROOT_UPDATER
    public volatile PathNode2 b;

    public void insert(Iterator segments, PathNode2 node)
    {
        if (segments.hasNext())
        {
            // insert, remove and find all lowercase segments the same way, so paths match
            // regardless of case.
            String segment = ((String) segments.next()).toLowerCase();
            PathTrie child = (PathTrie) children.get(segment);
            if (child == null)
            {
                PathTrie created = new PathTrie();
                // putIfAbsent returns the child another thread already stored, so racing inserts
                // end up sharing one child.
                child = (PathTrie) children.putIfAbsent(segment, created);
                if (child == null)
                {
                    child = created;
                }
            }
            child.insert(segments, node);
        }
        else
        {
            ROOT_UPDATER.set(this, node);
        }
    }

    // drops this subtree once its node has expired, otherwise descends along the path
    public void remove(List segments)
    {
        PathNode2 current = b;
        // Nodes of kind ROOT never expire here. Any other node past expiresAt takes the whole
        // subtree below it with it.
        if (current != null && System.currentTimeMillis() > current.expiresAt
                && current.kind != TreeNodeKind.ROOT)
        {
            children.clear();
            ROOT_UPDATER.set(this, null);
            return;
        }
        if (segments == null || segments.isEmpty())
        {
            return;
        }
        String segment = ((String) segments.get(0)).toLowerCase();
        PathTrie child = (PathTrie) children.get(segment);
        if (child != null)
        {
            child.remove(segments.subList(1, segments.size()));
        }
    }

    public PathNode2 find(Iterator segments)
    {
        if (segments.hasNext())
        {
            String segment = ((String) segments.next()).toLowerCase();
            PathTrie child = (PathTrie) children.get(segment);
            if (child != null)
            {
                return child.find(segments);
            }
        }
        // Returns the node at the deepest matched level, even when later segments have no child.
        // Example: after inserting a/b, finding a/b/c gives b's node, while finding a alone gives
        // null unless a has its own node.
        return (PathNode2) ROOT_UPDATER.get(this);
    }
}
