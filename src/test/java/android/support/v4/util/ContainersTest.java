/*
 * Tests SimpleArrayMap, SparseArrayCompat and ContainerHelpers from this package. Key makes hash
 * collisions on demand, so the first test puts several keys under hash 0 next to the null key. The
 * second test grows and then shrinks a map, comparing it with a HashMap given the same calls. The
 * third test pins the binary search and capacity rounding helpers.
 */
package android.support.v4.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * The array-backed containers SimpleArrayMap and SparseArrayCompat, with their shared helpers.
 */
public class ContainersTest {

	/** A key whose hash collides with every other key of the same hash. */
	private static final class Key {
		final String name;
		final int hash;

		Key(String name, int hash) {
			this.name = name;
			this.hash = hash;
		}

		@Override
		public int hashCode() {
			return hash;
		}

		@Override
		public boolean equals(Object o) {
			// Equality goes by name only, so an equal hash never makes two keys equal, and a new
			// Key("a", 0) finds the old entry.
			return o instanceof Key && ((Key) o).name.equals(name);
		}
	}

	@Test
	public void keysWithEqualHashesAndTheNullKeyStayApart() {
		SimpleArrayMap<Object, String> map = new SimpleArrayMap<Object, String>();
		map.put(new Key("a", 0), "a");
		map.put(null, "null");
		map.put(new Key("b", 0), "b");
		map.put(new Key("c", 7), "c");

		assertEquals(4, map.size());
		assertEquals("null", map.get(null));
		assertEquals("b", map.get(new Key("b", 0)));
		// put returns the value it replaces.
		assertEquals("a", map.put(new Key("a", 0), "A"));
		assertNull(map.get(new Key("d", 0)));
		// Hash 7 is present but no key named d is, so the lookup must compare keys and not stop at
		// the hash.
		assertTrue(map.indexOfKey(new Key("d", 7)) < 0);

		assertEquals("null", map.remove(null));
		assertFalse(map.containsKey(null));
		assertEquals("A", map.get(new Key("a", 0)));
	}

	@Test
	public void growingAndShrinkingKeepEveryEntryAndTheMapContract() {
		SimpleArrayMap<Integer, Integer> map = new SimpleArrayMap<Integer, Integer>();
		Map<Integer, Integer> expected = new HashMap<Integer, Integer>();
		for (int i = 0; i < 40; i++) {
			// Since 31 and 17 share no factor, i and i + 17 map to the same key, so later puts
			// overwrite: i = 0 and i = 17 both give key 0, because 527 % 17 = 0.
			map.put(i * 31 % 17, i);
			expected.put(i * 31 % 17, i);
		}
		// Removing keys 0 to 13 leaves keys 14, 15 and 16, each holding the last i written to it:
		// 35, 29 and 23. Value 39 went to key 2, which is removed, and this is what the
		// containsValue checks rely on.
		for (int i = 0; i < 14; i++) {
			map.remove(i);
			expected.remove(i);
		}
		assertEquals(expected.size(), map.size());
		assertTrue(map.equals(expected));
		assertEquals(expected.hashCode(), map.hashCode());
		assertTrue(map.containsValue(35));
		assertFalse(map.containsValue(39));

		map.clear();
		assertTrue(map.isEmpty());
		assertEquals("{}", map.toString());
		map.put(1, 2);
		assertEquals("{1=2}", map.toString());
	}

	@Test
	public void helpersSearchSortedHashesAndRoundCapacities() {
		int[] sorted = { 1, 3, 7 };
		// The arguments are array, size and value: a hit gives its index, and a miss gives
		// ~insertion point. So 5 goes before 7, at 2, and with size 0 every value inserts at 0.
		assertEquals(1, ContainerHelpers.binarySearch(sorted, 3, 3));
		assertEquals(~2, ContainerHelpers.binarySearch(sorted, 3, 5));
		assertEquals(~0, ContainerHelpers.binarySearch(sorted, 0, 5));
		assertEquals(13, ContainerHelpers.idealIntArraySize(10));
		assertEquals(29, ContainerHelpers.idealIntArraySize(14));

		SparseArrayCompat<String> sparse = new SparseArrayCompat<String>();
		assertEquals(0, sparse.size());
		// Cloning an empty sparse array gives another empty one that prints like an empty map.
		assertEquals("{}", sparse.clone().toString());
	}
}
