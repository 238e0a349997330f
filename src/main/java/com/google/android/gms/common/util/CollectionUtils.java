/*
 * Builds read-only maps and sets from a few arguments or from arrays. The array entry points check
 * their lengths first. Zero or one item then gives the Collections empty or singleton form. Larger
 * inputs are copied into a fresh container and wrapped unmodifiable; the container is chosen by
 * one size rule, an ArrayMap or ArraySet up to a threshold and a HashMap or HashSet above it. The
 * fixed-arity builders and the array builders share that rule through the private newMap and
 * newSet helpers, and the varargs setOf hands short arrays to the fixed-arity overloads.
 */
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
public final class CollectionUtils {

    public static <K, V> Map<K, V> mapOf() {
        return Collections.emptyMap();
    }

    /**
     * Creates the container for capacity entries with the sizing rule below, then copies keys[i]
     * to values[i] in index order. Callers run checkSameLength first, so both arrays have the same
     * length.
     */
    private static <K, V> Map<K, V> newMap(int capacity, boolean defaultLoadFactor, K[] keys, V[] values) {
        Map<K, V> map = newMap(capacity, defaultLoadFactor);
        putKeysAndValues(map, keys, values);
        return map;
    }

    public static <K, V> Map<K, V> mapOf(K key, V value) {
        return Collections.singletonMap(key, value);
    }

    /**
     * Three puts into an ArrayMap sized 3, since 3 is under the threshold. A repeated key keeps
     * the later value, so mapOf(a, 1, b, 2, a, 3) has two entries with a mapped to 3.
     */
    public static <K, V> Map<K, V> mapOf(K key1, V value1, K key2, V value2, K key3, V value3) {
        Map<K, V> map = newMap(3, false);
        map.put(key1, value1);
        map.put(key2, value2);
        map.put(key3, value3);
        return Collections.unmodifiableMap(map);
    }

    /**
     * Keys and values must have equal length, else IllegalArgumentException. With duplicate keys
     * the later value wins.
     */
    public static <K, V> Map<K, V> mapOfKeyValueArrays(K[] keys, V[] values) {
        checkSameLength(keys, values);
        // Java matches case labels whatever their order, so default takes only lengths of two or
        // more. For example, two keys build an ArrayMap(2) that is then wrapped.
        switch (keys.length) {
            default: {
                return Collections.unmodifiableMap(newMap(keys.length, false, keys, values));
            }
            case 1: {
                return mapOf(keys[0], values[0]);
            }
            // Falls through to the empty map below.
            case 0: 
        }
        return mapOf();
    }

    private static <T> Set<T> newSet(int capacity, boolean defaultLoadFactor) {
        // At or under the threshold an ArraySet is built. Above it a HashSet is used, and
        // every shown caller passes false, so 300 elements give new HashSet(300, 1.0f).
        float loadFactor = defaultLoadFactor ? 0.75f : 1.0f;
        int threshold = defaultLoadFactor ? 128 : 256;
        if (capacity > threshold) {
            return new HashSet<T>(capacity, loadFactor);
        }
        return new ArraySet<T>(capacity);
    }

    private static <T> Set<T> newSet(int capacity, boolean defaultLoadFactor, T[] elements) {
        Set<T> set = newSet(capacity, defaultLoadFactor);
        // Copies every element in array order, and equal elements collapse, so six elements with
        // one repeat give five.
        Collections.addAll(set, elements);
        return set;
    }

    @Deprecated
    public static <T> Set<T> setOf() {
        return Collections.emptySet();
    }

    @Deprecated
    public static <T> Set<T> setOf(T element) {
        return Collections.singleton(element);
    }

    @Deprecated
    public static <T> Set<T> setOf(T first, T second) {
        // Equal arguments collapse, so setOf(x, x) yields a one-element set.
        Set<T> set = newSet(2, false);
        set.add(first);
        set.add(second);
        return Collections.unmodifiableSet(set);
    }

    @Deprecated
    public static <T> Set<T> setOf(T first, T second, T third) {
        Set<T> set = newSet(3, false);
        set.add(first);
        set.add(second);
        set.add(third);
        return Collections.unmodifiableSet(set);
    }

    @Deprecated
    public static <T> Set<T> setOf(T first, T second, T third, T fourth) {
        Set<T> set = newSet(4, false);
        set.add(first);
        set.add(second);
        set.add(third);
        set.add(fourth);
        return Collections.unmodifiableSet(set);
    }

    @Deprecated
    public static <T> Set<T> setOf(T ... elements) {
        // Up to four elements go to the fixed-arity overloads. Longer arrays are copied into a new
        // set and wrapped.
        switch (elements.length) {
            default: {
                // The array is copied into a new set, so later writes to elements do not reach the
                // returned set.
                return Collections.unmodifiableSet(newSet(elements.length, false, elements));
            }
            case 4: {
                return setOf(elements[0], elements[1], elements[2], elements[3]);
            }
            case 3: {
                return setOf(elements[0], elements[1], elements[2]);
            }
            case 2: {
                return setOf(elements[0], elements[1]);
            }
            case 1: {
                return setOf(elements[0]);
            }
            case 0: 
        }
        return setOf();
    }

    /**
     * Assumes values is at least as long as keys; checkSameLength(keys, values) checks this first.
     */
    private static <K, V> void putKeysAndValues(Map<K, V> map, K[] keys, V[] values) {
        int index = 0;
        while (index < keys.length) {
            map.put(keys[index], values[index]);
            ++index;
        }
    }

    private static <K, V> Map<K, V> newMap(int capacity, boolean defaultLoadFactor) {
        float loadFactor = defaultLoadFactor ? 0.75f : 1.0f;
        // Same sizing rule as the set builder: 300 entries give new HashMap(300, 1.0f).
        int threshold = defaultLoadFactor ? 128 : 256;
        if (capacity > threshold) {
            return new HashMap<K, V>(capacity, loadFactor);
        }
        return new ArrayMap<K, V>(capacity);
    }

    /**
     * A null array fails with NullPointerException when its length is read, before any map is
     * built.
     */
    private static <K, V> void checkSameLength(K[] keys, V[] values) {
        if (keys.length != values.length) {
            // Example message: "Key and values array lengths not equal: 2 != 3".
            throw new IllegalArgumentException("Key and values array lengths not equal: " + keys.length + " != " + values.length);
        }
    }
}
