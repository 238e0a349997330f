/*
 * Checks the empty, singleton and wrapped forms of the array builders, the length check and its
 * message, how equal elements collapse, and that inputs past the 256 threshold keep every entry.
 */
package com.google.android.gms.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class CollectionUtilsTest {

    @Test
    public void mapsAreEmptySingletonOrUnmodifiableAndLaterKeyWins() {
        assertEquals(Collections.emptyMap(), CollectionUtils.mapOfKeyValueArrays(new String[0], new Integer[0]));
        assertEquals(Collections.singletonMap("a", 1), CollectionUtils.mapOfKeyValueArrays(new String[]{"a"}, new Integer[]{1}));

        // Key a appears at indexes 0 and 2, so the map keeps two keys and a maps to the later
        // value 3.
        Map<String, Integer> map = CollectionUtils.mapOfKeyValueArrays(new String[]{"a", "b", "a"}, new Integer[]{1, 2, 3});
        assertEquals(2, map.size());
        assertEquals(Integer.valueOf(3), map.get("a"));
        try {
            map.put("c", 4);
            fail("map is modifiable");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void unequalLengthsAreRefused() {
        try {
            CollectionUtils.mapOfKeyValueArrays(new String[]{"a", "b"}, new Integer[]{1, 2, 3});
            fail("no error");
        } catch (IllegalArgumentException e) {
            assertEquals("Key and values array lengths not equal: 2 != 3", e.getMessage());
        }
    }

    @Test
    public void setsCollapseEqualElementsAndStayUnmodifiable() {
        // A zero-length array takes the case 0 path and gives the empty set.
        assertTrue(CollectionUtils.setOf(new String[0]).isEmpty());
        assertEquals(Collections.singleton("x"), CollectionUtils.setOf("x", "x"));
        // Six elements are more than the four fixed overloads take, so this goes through the
        // copied and wrapped branch; the repeated a leaves five.
        Set<String> five = CollectionUtils.setOf(new String[]{"a", "b", "c", "d", "a", "e"});
        assertEquals(new HashSet<>(Arrays.asList("a", "b", "c", "d", "e")), five);
        try {
            five.add("f");
            fail("set is modifiable");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void aboveTwoHundredFiftySixEntriesAllAreKept() {
        // 300 keys is above the 256 threshold used with the non-default load factor, so the map
        // and the set both take the HashMap and HashSet branch.
        Integer[] keys = new Integer[300];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = i;
        }
        Map<Integer, Integer> map = CollectionUtils.mapOfKeyValueArrays(keys, keys);
        assertEquals(300, map.size());
        assertEquals(Integer.valueOf(299), map.get(299));
        assertEquals(new HashSet<>(Arrays.asList(keys)), CollectionUtils.setOf(keys));
    }
}
