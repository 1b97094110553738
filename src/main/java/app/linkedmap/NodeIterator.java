package app.linkedmap;

import java.util.Iterator;

/**
 * Iterator to traverse the LinkedMap. The iterator can be used safely in the following scenarios
 * <ul>
 * <li>new node added - no effect to traversing</li>
 * <li>current node removed - traverse continued to the next (prev) node</li>
 * <li>upcoming (current.next()) node removed - the upcoming node removed form traversing</li>
 * </ul>
 *
 * Multiple iterator instance can be used to traverse the same LinkedMap instance.<br>
 * Traversing can be started from any node present in the LinkedMap instance.
 *
 * @param <K> type of map key
 * @param <V> type of map value
 */

public final class NodeIterator<K, V> extends NodeListener<K, V> implements Iterator<Node<K, V>> {

    public Node<K, V> next;
    public Node<K, V> last;
    /**
     * FORWARD follows next links; any other value follows prev links.
     */
    public final int direction;

    /**
     * Iterator initializer
     * @param node start node
     * @param last end node
     * @param direction traversing direction
     */
    public NodeIterator(Node<K, V> node, Node<K, V> last, int direction) {
        this.direction = direction;
        this.last = last;
        this.next = node;
    }

    /**
     * Traverse direction id.<br>
     * Direction means pointer to the next node
     */
    static final int
            // traverses forward
            FORWARD = 0;

    /**
     * Do some actions when nodes are removed from the map. It's called from the Map
     * @param node removed node
     */
    @Override
    public final void onNodeRemoved(Node<K, V> node) {
        /*
            If current traversing is finished because last was removed from the map
            but current not yet traversed.
            We make traversing finished before it starts
        */
        if (last == node && node == next) {
            // The removed node is both the current and the end node, so nothing is left to visit
            // and hasNext turns false.
            last = next = null;

        // we replace last and current both as well if last is different
        } else {
            // replace last
            if (last == node) {
                // The end moves one step back against the traverse direction. This runs before the
                // map unlinks the node, so its prev and next links are still valid here.
                last = (direction == FORWARD) ? node.prev : node.next;
            }
            // replace current
            if (next == node) {
                // This uses the already updated last. Traversal stops if the removed node was the
                // end or last became null; otherwise it steps on through the removed node's
                // still-intact link.
                next = next == last || last == null ? null : nextNode(next);
            }
        }
    }

    /**
     * Defines next pointer according traverse direction.
     * @param node current node
     * @return next node
     */
    public final Node<K, V> nextNode(Node<K, V> node) {
        return direction == FORWARD ? node.next : node.prev;
    }

    /**
     * Is there a next item in traverse path
     * @return true if there is more items to traverse
     */
    @Override
    public final boolean hasNext() {
        return next != null;
    }

    /**
     * Gets next item
     * @return item node
     */
    @Override
    public final Node<K, V> next() {
        Node<K, V> current = next;
        // Stops after last is returned. A null last ends the traversal after the current node.
        next = current == last || last == null ? null : nextNode(next);
        return current;
    }
}
