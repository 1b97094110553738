package app.linkedmap;

import java.util.Iterator;

/**
 * Iterator to traverse the LinkedMap from the head. The iterator can be used safely in the following scenarios
 * <ul>
 * <li>new node added above the current item - no effect to traversing</li>
 * <li>new node added below the current item - added items will be traversed as well</li>
 * <li>current item removed - traversing continues with the item that followed it</li>
 * <li>any other node removed - the removed item will be skipped traversing</li>
 * </ul>
 *
 * Multiple iterator instance can be used to traverse the same LinkedMap instance
 *
 * @param <K> type of map key
 * @param <V> type of map value
 */

public final class HeadIterator<K, V> extends NodeListener<K, V> implements Iterator<Node<K, V>> {

    public final LinkedMap<K, V> owner;
    /**
     * Stays true until the first next call, and becomes true again when the head itself is
     * removed.
     */
    public boolean atStart;
    public Node<K, V> current;

    public HeadIterator(LinkedMap<K, V> owner) {
        this.owner = owner;
        atStart = true;
    }

    /**
     * Do some actions when nodes are removed from the map. It's called from the Map
     * @param node removed node
     */
    @Override
    public final void onNodeRemoved(Node<K, V> node) {
        if (node == current) {
            // Steps back so that the following next call returns the node after the removed one.
            // This runs before the map unlinks the node, so prev is still set.
            current = current.prev;
            atStart = current == null;
        }
    }

    /**
     * Is there a next item in traverse path
     * @return true if there is more items to traverse
     */
    @Override
    public final boolean hasNext() {
        // Reads head and current.next at call time, so nodes appended after the current one are
        // still reached.
        return atStart ? owner.head != null : current != null && current.next != null;
    }

    /**
     * Gets next item. The next item can be above this added
     * or below (next for) the current iteration item
     * @return item node
     */
    @Override
    public final Node<K, V> next() {
        if (atStart) {
            atStart = false;
            // Read now rather than at construction, so an empty map that gains nodes is still
            // traversed from its new head.
            current = owner.head;
        } else
            current = current != null ? current.next : null;

        return current;
    }
}
