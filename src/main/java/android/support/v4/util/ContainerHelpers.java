package android.support.v4.util;

/**
 * Helpers shared by the array-backed containers SimpleArrayMap and SparseArrayCompat.
 */
class ContainerHelpers {
    // Shared empty arrays for containers that hold nothing yet.
    static final int[] EMPTY_INTS = new int[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Binary search over the first size entries of a sorted array. Returns the index of value, or
     * the bitwise complement of the index where it would be inserted: searching 5 in {1, 3, 7}
     * gives ~2.
     */
    static int binarySearch(final int[] array, final int size, final int value) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            final int mid = (lo + hi) >>> 1;
            final int midVal = array[mid];
            if (midVal < value) {
                lo = mid + 1;
            }
            else if (midVal > value) {
                hi = mid - 1;
            }
            else {
                return mid;
            }
        }
        return ~lo;
    }

    /**
     * Rounds a capacity of ints up so the array's bytes fill an allocation of 2^n - 12 bytes:
     * 10 becomes 13 (52 bytes), 13 stays 13, 14 becomes 29.
     */
    static int idealIntArraySize(final int need) {
        final int bytes = need * 4;
        for (int i = 4; i < 32; ++i) {
            if (bytes <= (1 << i) - 12) {
                return ((1 << i) - 12) / 4;
            }
        }
        return need;
    }
}
