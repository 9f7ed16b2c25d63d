/*
 * Ordered map that keeps keys in an ArrayList for position and values in a HashMap for lookup, so
 * entries can be read by index or by key. Every method is synchronized on the instance, and both
 * structures are always changed together; size throws if their counts ever differ.
 */
package com.baidu.input.theme;

import java.util.ArrayList;
import java.util.HashMap;

public class ListHashMap<K, V>
{
    private ArrayList<K> list;
    private HashMap<K, V> map;
    
    public ListHashMap() {
        super();
        this.list = new ArrayList<K>();
        this.map = new HashMap<K, V>();
    }
    
    public synchronized K getKeyAt(final int n) {
        return this.list.get(n);
    }
    
    public synchronized V getValueAt(final int n) {
        return this.map.get(this.getKeyAt(n));
    }
    
    public synchronized V get(final K k) {
        return this.map.get(k);
    }
    
    /**
     * An existing key is ignored rather than overwritten, so the first value put for a key stays.
     * The list contains check scans every key.
     */
    public synchronized void put(final K key, final V value) {
        if (!this.list.contains(key) && !this.map.containsKey(key)) {
            this.list.add(key);
            this.map.put(key, value);
        }
    }
    
    /**
     * Same duplicate rule as put; an index outside 0..size makes ArrayList throw before the map is
     * touched.
     */
    public synchronized void insert(final int index, final K k, final V value) {
        if (!this.list.contains(k) && !this.map.containsKey(k)) {
            this.list.add(index, k);
            this.map.put(k, value);
        }
    }
    
    public synchronized void remove(final int index) {
        // Removes by position: the key taken out of the list is then removed from the map.
        this.map.remove(this.list.remove(index));
    }
    
    /**
     * With Integer keys, a call with an int literal binds to remove(int) by position, not to this
     * method.
     */
    public synchronized void remove(final K key) {
        this.list.remove(key);
        this.map.remove(key);
    }
    
    public synchronized boolean containsKey(final K key) {
        return this.map.containsKey(key);
    }
    
    public synchronized int size() {
        // Guards the list-map invariant instead of trusting either count alone.
        if (this.list.size() != this.map.size()) {
            throw new IllegalStateException("List does not match with Map");
        }
        return this.list.size();
    }
    
    public synchronized void clear() {
        this.map.clear();
        this.list.clear();
    }
    
    public synchronized ArrayList<K> copyKeys() {
        // Shallow copy: callers may change the returned list without affecting the order kept
        // here.
        return (ArrayList<K>)this.list.clone();
    }
    
    /**
     * Values come back in key order, not in HashMap iteration order.
     */
    public synchronized ArrayList<V> values() {
        final ArrayList<V> list = new ArrayList<V>();
        for (int i = 0; i < this.list.size(); ++i) {
            list.add(this.map.get(this.list.get(i)));
        }
        return list;
    }
}
