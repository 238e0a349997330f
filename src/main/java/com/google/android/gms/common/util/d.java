package com.google.android.gms.common.util;

import android.support.v4.util.ArrayMap;
import android.support.v4.util.ArraySet;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builders for small maps and sets. Zero or one entry gives the Collections empty or singleton
 * form, and more entries are wrapped unmodifiable.
 */
public final class d {

    public static <K, V> Map<K, V> a() {
        return Collections.emptyMap();
    }

    private static <K, V> Map<K, V> a(int capacity, boolean defaultLoadFactor, K[] keys, V[] values) {
        Map<K, V> map = d.b(capacity, defaultLoadFactor);
        d.a(map, keys, values);
        return map;
    }

    public static <K, V> Map<K, V> a(K key, V value) {
        return Collections.singletonMap(key, value);
    }

    public static <K, V> Map<K, V> a(K key1, V value1, K key2, V value2, K key3, V value3) {
        Map<K, V> map = d.b(3, false);
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Keys and values must have equal length, else IllegalArgumentException. With duplicate keys
     * the later value wins.
     */
    public static <K, V> Map<K, V> a(K[] keys, V[] values) {
        d.b(keys, values);
        switch (keys.length) {
            default: {
                return Collections.unmodifiableMap(d.a(keys.length, false, keys, values));
            }
            case 1: {
                return d.a(keys[0], values[0]);
            }
            // Falls through to the empty map below.
            case 0: 
        }
        return d.a();
    }

    private static <T> Set<T> a(int capacity, boolean defaultLoadFactor) {
        Set set;
        // At or under the threshold an ArraySet is built. Above it a HashSet is used, and
        // every shown caller passes false, so 300 elements give new HashSet(300, 1.0f).
        float loadFactor = defaultLoadFactor ? 0.75f : 1.0f;
        int threshold = defaultLoadFactor ? 128 : 256;
        if (capacity > threshold) {
            set = new HashSet(capacity, loadFactor);
            return set;
        }
        set = new ArraySet(capacity);
        return set;
    }

    private static <T> Set<T> a(int capacity, boolean defaultLoadFactor, T[] elements) {
        Set set = d.a(capacity, defaultLoadFactor);
        Collections.addAll(set, elements);
        return set;
    }

    @Deprecated
    public static <T> Set<T> b() {
        return Collections.emptySet();
    }

    @Deprecated
    public static <T> Set<T> a(T element) {
        return Collections.singleton(element);
    }

    @Deprecated
    public static <T> Set<T> b(T first, T second) {
        // Equal arguments collapse, so b(x, x) yields a one-element set.
        Set set = d.a(2, false);
        set.add(first);
        set.add(second);
        return Collections.unmodifiableSet(set);
    }

    @Deprecated
    public static <T> Set<T> a(T first, T second, T third) {
        Set set = d.a(3, false);
        set.add(first);
        set.add(second);
        set.add(third);
        return Collections.unmodifiableSet(set);
    }

    @Deprecated
    public static <T> Set<T> a(T first, T second, T third, T fourth) {
        Set set = d.a(4, false);
        set.add(first);
        set.add(second);
        set.add(third);
        set.add(fourth);
        return Collections.unmodifiableSet(set);
    }

    @Deprecated
    public static <T> Set<T> a(T ... elements) {
        // Up to four elements go to the fixed-arity overloads. Longer arrays are copied into a new
        // set and wrapped.
        switch (elements.length) {
            default: {
                return Collections.unmodifiableSet(d.a(elements.length, false, elements));
            }
            case 4: {
                return d.a(elements[0], elements[1], elements[2], elements[3]);
            }
            case 3: {
                return d.a(elements[0], elements[1], elements[2]);
            }
            case 2: {
                return d.b(elements[0], elements[1]);
            }
            case 1: {
                return d.a(elements[0]);
            }
            case 0: 
        }
        return d.b();
    }

    /**
     * Assumes values is at least as long as keys; b(keys, values) checks this first.
     */
    private static <K, V> void a(Map<K, V> map, K[] keys, V[] values) {
        int index = 0;
        while (index < keys.length) {
            map.put(keys[index], values[index]);
            ++index;
        }
    }

    private static <K, V> Map<K, V> b(int capacity, boolean defaultLoadFactor) {
        Map map;
        float loadFactor = defaultLoadFactor ? 0.75f : 1.0f;
        // Same sizing rule as the set builder: 300 entries give new HashMap(300, 1.0f).
        int threshold = defaultLoadFactor ? 128 : 256;
        if (capacity > threshold) {
            map = new HashMap(capacity, loadFactor);
            return map;
        }
        map = new ArrayMap(capacity);
        return map;
    }

    private static <K, V> void b(K[] keys, V[] values) {
        if (keys.length != values.length) {
            int keysLength = keys.length;
            int valuesLength = values.length;
            // Example message: "Key and values array lengths not equal: 2 != 3".
            String message = new StringBuilder(66).append("Key and values array lengths not equal: ").append(keysLength).append(" != ").append(valuesLength).toString();
            throw new IllegalArgumentException(message);
        }
    }
}
