/*
 * Keeps key–value nodes in a doubly linked list between head and tail, with lookup by scanning and
 * removal that unlinks a node in place. Every iterator handed out is registered as a weak
 * listener, and remove notifies all listeners before unlinking, so a live iterator can step past
 * the removed node while its links are still intact. Equality, hashing and the text form all walk
 * the list through such an iterator.
 */
package app.linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedMap<K, V> implements Iterable<Node<K, V>> {
    /**
     * Keys are held weakly, so iterators that are no longer referenced leave the notification set
     * on their own.
     */
    public final WeakHashMap<NodeListener<K, V>, Boolean> listeners = new WeakHashMap<>();
    public int size = 0;

    public Node<K, V> head, tail;

    /**
     * Finds node for the key
     * @param key node key
     * @return node of the key or null if there is none
     */
    public Node<K, V> find(Object key) {
        // Scans from head and returns the first node whose key equals the argument, one equals
        // call per node passed.
        Node node = head;
        while (node != null) {
            // find item by key
            if (node.key.equals(key)) {
                return node;
            }
            node = node.next;
        }
        return null;
    }

    /**
     * Take away key node from map and return it's value
     * @param key node key
     * @return key previously added value
     */
    public V remove(Object key) {
        // first find the node
        Node<K, V> node = find(key);
        if (node == null) {
            return null;
        }

        // Listeners run before the node is unlinked, because an iterator sitting on it reads
        // node.prev or node.next to re-point itself, and those links are cleared at the end of
        // this method.
        --size;
        if (!listeners.isEmpty()) {
            for (NodeListener listener : listeners.keySet()) {
                listener.onNodeRemoved(node);
            }
        }

        // take away
        Node prev = node.prev;
        if (prev != null) {
            prev.next = node.next;
        } else {
            head = node.next;
        }
        Node next = node.next;
        if (next != null) {
            next.prev = prev;
        } else {
            tail = prev;
        }
        // release node
        node.next = node.prev = null;

        return node.value;
    }

    @Override
    public final boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof LinkedMap)) {
            return false;
        }
        LinkedMap anotherMap = (LinkedMap) other;
        // Maps of different size are unequal at once; otherwise entries are compared pairwise in
        // list order, so the same entries in another order make the maps unequal.
        if (size != anotherMap.size) return false;
        // values equality
        Iterator current = iterator(), another = anotherMap.iterator();
        while (current.hasNext() && another.hasNext()) {
            Map.Entry<K, V> currentEntry = (Map.Entry<K, V>) current.next();
            Object anotherEntry = another.next();

            if (!(currentEntry == null && anotherEntry == null ||
                    currentEntry != null && currentEntry.equals(anotherEntry))) {
                return false;
            }
        }
        return !current.hasNext() && !another.hasNext();
    }

    @Override
    public final int hashCode() {
        int hashCode = 0;
        Iterator iterator = iterator();
        Map.Entry<K, V> node;
        while (iterator.hasNext()) {
            node = (Map.Entry<K, V>) iterator.next();
            // A plain sum of entry hashes, so the order of nodes does not change it and an empty
            // map hashes to 0.
            hashCode += node.hashCode();

        }
        return hashCode;
    }

    @Override
    public final Iterator iterator() {
        NodeIterator iterator = new NodeIterator<>(head, tail, NodeIterator.FORWARD);
        // add subscription
        listeners.put(iterator, Boolean.FALSE);
        return iterator;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("[");
        Iterator iterator = iterator();

        while (iterator.hasNext()) {
            builder.append(((Map.Entry<K, V>) iterator.next()).toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }
}
