/*
 * Keeps key/value pairs in two parallel arrays kept sorted by key hash, and finds a key by binary
 * search on the hashes followed by a scan of the run of equal hashes. put and removeAt keep the
 * arrays sorted by shifting entries with System.arraycopy. Capacity grows to 4, then 8, then by
 * half again, and shrinks when a removal leaves the arrays mostly empty. Arrays of capacity 4 and
 * 8 are handed back to class-wide pools through freeArrays and reused by allocArrays, so every
 * instance shares these pools under the class lock. A null key is stored with hash 0 and has its
 * own lookup, indexOfNull.
 */
package android.support.v4.util;

import java.util.Map;

/**
 * Array-backed map: mHashes[i] is the hash of the key in mArray[2*i], whose value sits in
 * mArray[2*i+1], and mSize entries are in use. Equal hashes sit next to each other, and the lookups rely on that.
 */
public class SimpleArrayMap<K, V> {
    // Recycled arrays: mBaseCache/mBaseCacheSize hold arrays for capacity 4, mTwiceBaseCache/
    // mTwiceBaseCacheSize for capacity 8.
    static Object[] mBaseCache;
    static int mBaseCacheSize;
    static Object[] mTwiceBaseCache;
    static int mTwiceBaseCacheSize;
    Object[] mArray;
    int[] mHashes;
    int mSize;
    
    /**
     * Starts on the shared empty arrays, so no storage is allocated until the first put, which
     * grows capacity straight to 4.
     */
    public SimpleArrayMap() {
        super();
        this.mHashes = ContainerHelpers.EMPTY_INTS;
        this.mArray = ContainerHelpers.EMPTY_OBJECTS;
        this.mSize = 0;
    }
    
    /**
     * Pooled arrays form a chain: slot 0 of each freed Object array points to the previous head,
     * and slot 1 holds its int hash array. Each pool keeps at most 10 arrays; beyond that the
     * array is simply dropped. Only capacities 4 and 8 are pooled, and other sizes are ignored.
     */
    private static void freeArrays(final int[] hashes, final Object[] array, final int size) {
        if (hashes.length == 8) {
            // The pool is shared by all instances, so it is only touched under the class lock.
            synchronized (SimpleArrayMap.class) {
                if (SimpleArrayMap.mTwiceBaseCacheSize < 10) {
                    array[0] = SimpleArrayMap.mTwiceBaseCache;
                    array[1] = hashes;
                    // Clears key/value slots from 2 up to 2*size-1 so the pooled array holds no
                    // references; slots 0 and 1 are left alone because they now carry the chain
                    // links. Slots past 2*size are expected to be null already, since removeAt
                    // clears the vacated pair.
                    for (int i = (size << 1) - 1; i >= 2; --i) {
                        array[i] = null;
                    }
                    SimpleArrayMap.mTwiceBaseCache = array;
                    ++SimpleArrayMap.mTwiceBaseCacheSize;
                }
            }
        }
        else if (hashes.length == 4) {
            synchronized (SimpleArrayMap.class) {
                if (SimpleArrayMap.mBaseCacheSize < 10) {
                    array[0] = SimpleArrayMap.mBaseCache;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; --i) {
                        array[i] = null;
                    }
                    SimpleArrayMap.mBaseCache = array;
                    ++SimpleArrayMap.mBaseCacheSize;
                }
            }
        }
    }
    
    /**
     * Sets mHashes to size entries and mArray to 2*size slots. For size 4 or 8 it pops the pool
     * head when the pool is non-empty, and for any other size, or an empty pool, it allocates new
     * arrays. The old arrays are not copied here, so callers must save and copy them first.
     */
    private void allocArrays(final int size) {
        if (size == 8) {
            synchronized (SimpleArrayMap.class) {
                if (SimpleArrayMap.mTwiceBaseCache != null) {
                    final Object[] cached = SimpleArrayMap.mTwiceBaseCache;
                    this.mArray = cached;
                    SimpleArrayMap.mTwiceBaseCache = (Object[])cached[0];
                    this.mHashes = (int[])cached[1];
                    // Clears the two chain-link slots so the reused array starts with no stale key
                    // or value in entry 0.
                    cached[1] = (cached[0] = null);
                    --SimpleArrayMap.mTwiceBaseCacheSize;
                    return;
                }
            }
        }
        else if (size == 4) {
            synchronized (SimpleArrayMap.class) {
                if (SimpleArrayMap.mBaseCache != null) {
                    final Object[] cached = SimpleArrayMap.mBaseCache;
                    this.mArray = cached;
                    SimpleArrayMap.mBaseCache = (Object[])cached[0];
                    this.mHashes = (int[])cached[1];
                    cached[1] = (cached[0] = null);
                    --SimpleArrayMap.mBaseCacheSize;
                    return;
                }
            }
        }
        this.mHashes = new int[size];
        this.mArray = new Object[size << 1];
    }
    
    /**
     * Null keys are stored with hash 0, so this searches the run of hash-0 entries for a null key.
     * A negative result is the bitwise complement of the insertion point, as put reads it with
     * ~index.
     */
    int indexOfNull() {
        final int size = this.mSize;
        int result;
        if (size == 0) {
            result = -1;
        }
        else {
            // A negative value here means no entry has hash 0, and it already encodes the sorted
            // insertion point.
            int index = ContainerHelpers.binarySearch(this.mHashes, size, 0);
            if (index < 0) {
                result = index;
            }
            else {
                result = index;
                // The hit may be any entry in a run of equal hashes, so the scan runs forward and
                // then backward over that run.
                if (this.mArray[index << 1] != null) {
                    int end = index + 1;
                    while (true) {
                        if (end >= size) {
                            break;
                        }
                        if (this.mHashes[end] != 0) {
                            break;
                        }
                        if (this.mArray[end << 1] == null) {
                            return end;
                        }
                        ++end;
                    }
                    int j = index - 1;
                    while (j >= 0) {
                        if (this.mHashes[j] != 0) {
                            break;
                        }
                        if (this.mArray[j << 1] == null) {
                            return j;
                        }
                        --j;
                    }
                    // Returning ~end places a new null key at the end of the hash-0 run. For
                    // example, with hashes [0,0,5] and both hash-0 keys non-null, end stops at 2
                    // and the result is ~2 = -3, so put inserts at 2.
                    return ~end;
                }
            }
        }
        return result;
    }
    
    public int indexOfKey(final Object key) {
        int index;
        if (key == null) {
            index = this.indexOfNull();
        }
        else {
            index = this.indexOf(key, key.hashCode());
        }
        return index;
    }
    
    /**
     * Same search as indexOfNull, but it compares with key.equals, so key must be non-null.
     * Callers pass the hash they computed, and put reuses that hash for storage.
     */
    int indexOf(final Object key, final int hash) {
        final int size = this.mSize;
        int result;
        if (size == 0) {
            result = -1;
        }
        else {
            int index = ContainerHelpers.binarySearch(this.mHashes, size, hash);
            if (index < 0) {
                result = index;
            }
            else {
                result = index;
                if (!key.equals(this.mArray[index << 1])) {
                    int end = index + 1;
                    while (true) {
                        if (end >= size) {
                            break;
                        }
                        if (this.mHashes[end] != hash) {
                            break;
                        }
                        if (key.equals(this.mArray[end << 1])) {
                            return end;
                        }
                        ++end;
                    }
                    int j = index - 1;
                    while (j >= 0) {
                        if (this.mHashes[j] != hash) {
                            break;
                        }
                        if (key.equals(this.mArray[j << 1])) {
                            return j;
                        }
                        --j;
                    }
                    return ~end;
                }
            }
        }
        return result;
    }
    
    /**
     * index must be below size(). Only the value slot 2*index+1 is changed; the key and hash are
     * untouched, so the sort order holds.
     */
    public V setValueAt(final int index, final V value) {
        final int valueIndex = (index << 1) + 1;
        final V old = (V)this.mArray[valueIndex];
        this.mArray[valueIndex] = value;
        return old;
    }
    
    /**
     * Only grows capacity and never shrinks it. Old arrays of capacity 4 or 8 go back to the pool
     * after the copy. For example, capacity 4 asked for 8 takes a pooled twice-base array when one
     * is available.
     */
    public void ensureCapacity(final int minimumCapacity) {
        if (this.mHashes.length < minimumCapacity) {
            final int[] oldHashes = this.mHashes;
            final Object[] oldArray = this.mArray;
            this.allocArrays(minimumCapacity);
            if (this.mSize > 0) {
                System.arraycopy(oldHashes, 0, this.mHashes, 0, this.mSize);
                System.arraycopy(oldArray, 0, this.mArray, 0, this.mSize << 1);
            }
            freeArrays(oldHashes, oldArray, this.mSize);
        }
    }
    
    /**
     * Linear scan over the odd slots only. i>>1 turns the value slot back into an entry index, so
     * slot 5 gives entry 2. A null value is matched by identity.
     */
    int indexOfValue(final Object value) {
        final int end = this.mSize * 2;
        final Object[] array = this.mArray;
        int i = 1;
        if (value == null) {
            for (; i < end; i += 2) {
                if (array[i] == null) {
                    return i >> 1;
                }
            }
        }
        else {
            while (i < end) {
                if (value.equals(array[i])) {
                    return i >> 1;
                }
                i += 2;
            }
        }
        return -1;
    }
    
    public K keyAt(final int index) {
        return (K)this.mArray[index << 1];
    }
    
    public V valueAt(final int index) {
        return (V)this.mArray[(index << 1) + 1];
    }
    
    /**
     * Hands the arrays to the pool when their capacity is 4 or 8 and returns to the shared empty
     * arrays. An already empty map is left untouched.
     */
    public void clear() {
        if (this.mSize != 0) {
            freeArrays(this.mHashes, this.mArray, this.mSize);
            this.mHashes = ContainerHelpers.EMPTY_INTS;
            this.mArray = ContainerHelpers.EMPTY_OBJECTS;
            this.mSize = 0;
        }
    }
    
    public boolean containsKey(final Object key) {
        return this.indexOfKey(key) >= 0;
    }
    
    public boolean containsValue(final Object value) {
        return this.indexOfValue(value) >= 0;
    }
    
    /**
     * Has three cases: removing the last entry frees everything; a small or at least
     * one-third-full map shifts in place; otherwise the entries are copied into smaller arrays.
     */
    public V removeAt(final int index) {
        final Object old = this.mArray[(index << 1) + 1];
        if (this.mSize <= 1) {
            freeArrays(this.mHashes, this.mArray, this.mSize);
            this.mHashes = ContainerHelpers.EMPTY_INTS;
            this.mArray = ContainerHelpers.EMPTY_OBJECTS;
            this.mSize = 0;
        }
        else if (this.mHashes.length <= 8 || this.mSize >= this.mHashes.length / 3) {
            --this.mSize;
            if (index < this.mSize) {
                System.arraycopy(this.mHashes, index + 1, this.mHashes, index, this.mSize - index);
                System.arraycopy(this.mArray, index + 1 << 1, this.mArray, index << 1, this.mSize - index << 1);
            }
            // Nulls the vacated last pair so no stale references remain and the tail slots stay
            // null, as freeArrays expects.
            this.mArray[this.mSize << 1] = (this.mArray[(this.mSize << 1) + 1] = null);
        }
        else {
            // Shrink the arrays when they are mostly empty.
            int newSize = 8;
            // Example: capacity 36 with 11 entries (below 12) shrinks to 16. With 8 or fewer
            // entries it shrinks to 8. At this point mSize still counts the removed entry.
            if (this.mSize > 8) {
                newSize = this.mSize + (this.mSize >> 1);
            }
            final int[] oldHashes = this.mHashes;
            final Object[] oldArray = this.mArray;
            // newSize may be 8, in which case the smaller arrays can come from the pool. The
            // entries before and after the removed one are copied separately, which skips it.
            this.allocArrays(newSize);
            --this.mSize;
            if (index > 0) {
                System.arraycopy(oldHashes, 0, this.mHashes, 0, index);
                System.arraycopy(oldArray, 0, this.mArray, 0, index << 1);
            }
            if (index < this.mSize) {
                System.arraycopy(oldHashes, index + 1, this.mHashes, index, this.mSize - index);
                System.arraycopy(oldArray, index + 1 << 1, this.mArray, index << 1, this.mSize - index << 1);
            }
        }
        return (V)old;
    }
    
    @Override
    public boolean equals(final Object object) {
        boolean result = true;
        if (this != object) {
            // Only Map instances are compared entry by entry, and any other object that is not
            // this same instance is unequal. Equal sizes plus every entry of this map being found
            // in the other proves equality.
            if (object instanceof Map) {
                final Map map = (Map)object;
                if (this.size() != map.size()) {
                    result = false;
                }
                else {
                    int i = 0;
                    try {
                        while (i < this.mSize) {
                            final K key = this.keyAt(i);
                            final V value = this.valueAt(i);
                            final Object otherValue = map.get(key);
                            if (value == null) {
                                // A null value needs containsKey as well, because get returns null
                                // both for a missing key and for a key mapped to null.
                                if (otherValue != null || !map.containsKey(key)) {
                                    return false;
                                }
                            }
                            else if (!value.equals(otherValue)) {
                                result = false;
                                return result;
                            }
                            ++i;
                        }
                        return result;
                    }
                    catch (NullPointerException ex) {
                        return false;
                    }
                    catch (ClassCastException ex2) {
                        return false;
                    }
                }
            }
            else {
                result = false;
            }
        }
        return result;
    }
    
    /**
     * Returns null both when the key is absent and when it maps to null; containsKey tells the two
     * apart.
     */
    public V get(final Object key) {
        final int index = this.indexOfKey(key);
        V value;
        if (index >= 0) {
            value = (V)this.mArray[(index << 1) + 1];
        }
        else {
            value = null;
        }
        return value;
    }
    
    @Override
    public int hashCode() {
        final int[] hashes = this.mHashes;
        final Object[] array = this.mArray;
        final int size = this.mSize;
        int valueIndex = 1;
        int result = 0;
        for (int i = 0; i < size; ++i) {
            final Object value = array[valueIndex];
            final int keyHash = hashes[i];
            int hashCode;
            if (value == null) {
                hashCode = 0;
            }
            else {
                hashCode = value.hashCode();
            }
            result += (keyHash ^ hashCode);
            valueIndex += 2;
        }
        return result;
    }
    
    public boolean isEmpty() {
        return this.mSize <= 0;
    }
    
    /**
     * A null key is stored with hash 0. An existing key only has its value replaced, and the old
     * value is returned.
     */
    public V put(final K key, final V value) {
        int index;
        int hashCode;
        if (key == null) {
            index = this.indexOfNull();
            hashCode = 0;
        }
        else {
            hashCode = key.hashCode();
            index = this.indexOf(key, hashCode);
        }
        Object old;
        if (index >= 0) {
            final int valueIndex = (index << 1) + 1;
            old = this.mArray[valueIndex];
            this.mArray[valueIndex] = value;
        }
        else {
            final int insertIndex = ~index;
            // Grows only when every slot is in use. Capacity below 4 grows to 4, 4 to 7 grows to
            // 8, and 8 or more grows by half, so 8 becomes 12 and 12 becomes 18.
            if (this.mSize >= this.mHashes.length) {
                int newSize;
                if (this.mSize >= 8) {
                    newSize = this.mSize + (this.mSize >> 1);
                }
                else {
                    newSize = 4;
                    if (this.mSize >= 4) {
                        newSize = 8;
                    }
                }
                final int[] oldHashes = this.mHashes;
                final Object[] oldArray = this.mArray;
                this.allocArrays(newSize);
                if (this.mHashes.length > 0) {
                    // The old arrays are full at this point, so copying their whole length copies
                    // exactly mSize entries.
                    System.arraycopy(oldHashes, 0, this.mHashes, 0, oldHashes.length);
                    System.arraycopy(oldArray, 0, this.mArray, 0, oldArray.length);
                }
                freeArrays(oldHashes, oldArray, this.mSize);
            }
            // Shifts the tail up by one so the new entry lands at its sorted position and equal
            // hashes stay next to each other.
            if (insertIndex < this.mSize) {
                System.arraycopy(this.mHashes, insertIndex, this.mHashes, insertIndex + 1, this.mSize - insertIndex);
                System.arraycopy(this.mArray, insertIndex << 1, this.mArray, insertIndex + 1 << 1, this.mSize - insertIndex << 1);
            }
            this.mHashes[insertIndex] = hashCode;
            this.mArray[insertIndex << 1] = key;
            this.mArray[(insertIndex << 1) + 1] = value;
            ++this.mSize;
            old = null;
        }
        return (V)old;
    }
    
    public V remove(final Object key) {
        final int index = this.indexOfKey(key);
        V removed;
        if (index >= 0) {
            removed = this.removeAt(index);
        }
        else {
            removed = null;
        }
        return removed;
    }
    
    public int size() {
        return this.mSize;
    }
    
    @Override
    public String toString() {
        String string;
        if (this.isEmpty()) {
            string = "{}";
        }
        else {
            // Reserves about 28 characters per entry, which is only a starting size for the
            // builder.
            final StringBuilder sb = new StringBuilder(this.mSize * 28);
            sb.append('{');
            for (int i = 0; i < this.mSize; ++i) {
                if (i > 0) {
                    sb.append(", ");
                }
                final K key = this.keyAt(i);
                // A map stored in itself is printed as "(this Map)" rather than by calling its own
                // toString, which would never end.
                if (key != this) {
                    sb.append(key);
                }
                else {
                    sb.append("(this Map)");
                }
                sb.append('=');
                final V value = this.valueAt(i);
                if (value != this) {
                    sb.append(value);
                }
                else {
                    sb.append("(this Map)");
                }
            }
            sb.append('}');
            string = sb.toString();
        }
        return string;
    }
}
