/*
 * Keeps at most the constructor's size of key-value pairs and evicts them in insertion order. hits
 * maps ring slots to keys, rear is the next slot to write and head is the oldest slot to drop.
 */
package com.pelvorix.fenlerex.explorer.netfs.utils;

import java.util.HashMap;

public class SizeHashCache<K, V> {
    private HashMap<K, V> cache = null;
    private HashMap<Integer, K> hits = null;
    private int head = 0;
    private int rear = 0;
    private int cacheSize = 0;

    public SizeHashCache(int size) {
        this.cacheSize = size;
        cache = new HashMap<>();
        hits = new HashMap<>();
    }

    public void add(K key, V value) {
        // Once the map is full, the key in the head slot is removed before the new pair goes in.
        // With size 2, adding a, b and c drops a and leaves head and rear both at 1.
        if (cache.size() >= cacheSize) {
            K oldKey = hits.get(head);
            cache.remove(oldKey);
            head++;
            if (head >= cacheSize) {
                head = 0;
            }
        }
        cache.put(key, value);
        hits.put(rear, key);
        rear++;
        if (rear >= cacheSize) {
            rear = 0;
        }
    }

    public void clear() {
        head = 0;
        rear = 0;
        hits.clear();
        cache.clear();
    }

    public V getValue(K key) {
        return cache.get(key);
    }
}
