/*
 * Provides a small map kept as an insertion-ordered ArrayList of Item entries, which get,
 * containsKey and put each search linearly. A null key matches only a null key, and non-null keys
 * match when both hashCode and equals agree. put replaces the value of the first matching entry
 * and returns the old value; otherwise it appends a new entry and returns null. Lookup time grows
 * with the number of entries.
 */
package com.baidu.input.ime.params.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyValueList<K, V> {

    private List<KeyValueList<K, V>.Item> items;

    public KeyValueList() {
        items = new ArrayList<>();
    }

    public V get(K key) {
        // Returns null both when the key is absent and when it maps to null, so callers need
        // containsKey to tell the two apart.
        for (KeyValueList<K, V>.Item it : items) {
            K iKey = it.getKey();
            // The hashCode comparison rejects most non-matching keys before the costlier equals
            // call.
            if (key == null) {
                // Handle the == null case separately to avoid NPE
                if (iKey == null) {
                    return it.getValue();
                }
            } else if (iKey != null
                    && key.hashCode() == iKey.hashCode()
                    && key.equals(iKey)) {
                return it.getValue();
            }
        }
        return null;
    }

    public void clear() {
        items.clear();
    }

    public boolean containsKey(K k) {
        for (Item it : items) {
            K iKey = it.key;
            if (k == null) {
                // Handle the == null case separately to avoid NPE
                if (iKey == null) {
                    return true;
                }
            } else if (iKey != null
                    && k.hashCode() == iKey.hashCode()
                    && k.equals(iKey)) {
                return true;
            }
        }
        return false;
    }

    /**
     * put appends only after a full scan finds no match, so each key appears at most once in the
     * list.
     */
    public V put(K k, V v) {
        for (KeyValueList<K, V>.Item it : items) {
            K iKey = it.key;
            if (k == null) {
                // Handle the == null case separately to avoid NPE
                if (iKey == null) {
                    return it.setValue(v);
                }
            } else if (iKey != null
                    && k.hashCode() == iKey.hashCode()
                    && k.equals(iKey)) {
                return it.setValue(v);
            }
        }

        Item it = new Item(k, v);
        items.add(it);
        return null;
    }

    /**
     * Walks the live list in insertion order, so removing through this iterator also removes the
     * entry from the map.
     */
    public Iterator<KeyValueList<K, V>.Item> iterator() {
        return items.iterator();
    }

    /**
     * Inner (non-static) class, so each Item is bound to its owning list; the key is final and
     * only the value can change.
     */
    public class Item {
        private final K key;
        private V mValue;

        public Item(K k, V v) {
            key = k;
            mValue = v;
        }

        public K getKey() {
            return key;
        }

        public V getValue() {
            return mValue;
        }

        /**
         * Returns the previous value, which put hands back to its caller.
         */
        public V setValue(V v) {
            V ret = mValue;
            mValue = v;
            return ret;
        }
    }
}
