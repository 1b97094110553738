package app.linkedmap;

import java.util.HashMap;

/**
 * Simple LinkedMap implementation with faster (HashMap driven) find the node
 * @param <K> type of the map key
 * @param <V> type of the map value
 */
public final class HashedLinkedMap<K, V> extends LinkedMap<K, V> {
    /**
     * Maps each key to its node so find walks the list only for a key it has not found before.
     */
    public final HashMap<K, Node<K, V>> index = new HashMap<>();

    @Override
    public final Node find(Object key) {
        Node<K, V> node = index.get(key);
        if (node == null && (node = super.find(key)) != null) {
            index.put((K) key, node);
        }
        return node;
    }

    @Override
    public final V remove(Object key) {
        V removed = super.remove(key);
        // Order matters: super.remove looks the node up through find, which reads this index, so
        // the entry must be removed only afterwards.
        index.remove(key);

        return removed;
    }
}
