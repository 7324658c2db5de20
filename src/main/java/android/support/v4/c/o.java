package android.support.v4.c;

import java.util.Map;

/**
 * Array-backed map: f_2[i] is the hash of the key in g[2*i], whose value sits in g[2*i+1], and h
 * entries are in use. Equal hashes sit next to each other, and the lookups rely on that.
 */
public class o<K, V> {
    // Recycled arrays: b_3/c hold arrays for capacity 4, d/e for capacity 8.
    static Object[] b_3;
    static int c;
    static Object[] d;
    static int e;
    Object[] g;
    int[] f_2;
    int h;
    
    public o() {
        super();
        this.f_2 = b.a;
        this.g = b.c;
        this.h = 0;
    }
    
    /**
     * Pools a spent pair of arrays. Slot 0 links to the previous head, slot 1 keeps the hash
     * array, and the slots from 2 up to 2*size are nulled so no entry stays reachable. Each size
     * keeps at most 10 arrays; other lengths are dropped.
     */
    private static void a(final int[] hashes, final Object[] array, final int size) {
        if (hashes.length == 8) {
            // The pool is shared by all instances, so it is only touched under the a.class lock.
            synchronized (a.class) {
                if (o.e < 10) {
                    array[0] = o.d;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; --i) {
                        array[i] = null;
                    }
                    o.d = array;
                    ++o.e;
                }
            }
        }
        else if (hashes.length == 4) {
            synchronized (a.class) {
                if (o.c < 10) {
                    array[0] = o.b_3;
                    array[1] = hashes;
                    for (int i = (size << 1) - 1; i >= 2; --i) {
                        array[i] = null;
                    }
                    o.b_3 = array;
                    ++o.c;
                }
            }
        }
    }
    
    /**
     * Installs arrays for size entries, reusing a pooled pair for sizes 4 and 8. The two link
     * slots are cleared so the caller gets an empty key/value array.
     */
    private void e(final int size) {
        if (size == 8) {
            synchronized (a.class) {
                if (o.d != null) {
                    final Object[] cached = o.d;
                    this.g = cached;
                    o.d = (Object[])cached[0];
                    this.f_2 = (int[])cached[1];
                    cached[1] = (cached[0] = null);
                    --o.e;
                    return;
                }
            }
        }
        else if (size == 4) {
            synchronized (a.class) {
                if (o.b_3 != null) {
                    final Object[] cached = o.b_3;
                    this.g = cached;
                    o.b_3 = (Object[])cached[0];
                    this.f_2 = (int[])cached[1];
                    cached[1] = (cached[0] = null);
                    --o.c;
                    return;
                }
            }
        }
        this.f_2 = new int[size];
        this.g = new Object[size << 1];
    }
    
    /**
     * Lookup for the null key, which is stored with hash 0. A negative result is the bitwise
     * complement of the insertion index, which put() decodes with ~index.
     */
    int a() {
        final int size = this.h;
        int result;
        if (size == 0) {
            result = -1;
        }
        else {
            int index = b.a(this.f_2, size, 0);
            if (index < 0) {
                result = index;
            }
            else {
                result = index;
                // Several keys can share hash 0, so this scans that run forward, then backward,
                // for the null key.
                if (this.g[index << 1] != null) {
                    int end = index + 1;
                    while (true) {
                        if (end >= size) {
                            break;
                        }
                        if (this.f_2[end] != 0) {
                            break;
                        }
                        if (this.g[end << 1] == null) {
                            return end;
                        }
                        ++end;
                    }
                    int j = index - 1;
                    while (j >= 0) {
                        if (this.f_2[j] != 0) {
                            break;
                        }
                        if (this.g[j << 1] == null) {
                            return j;
                        }
                        --j;
                    }
                    // Not found: a new entry goes after the run of equal hashes.
                    return ~end;
                }
            }
        }
        return result;
    }
    
    public int a(final Object key) {
        int index;
        if (key == null) {
            index = this.a();
        }
        else {
            index = this.a(key, key.hashCode());
        }
        return index;
    }
    
    /**
     * Same scheme for a non-null key with the given hash; equals() decides among the keys in the
     * run of equal hashes.
     */
    int a(final Object key, final int hash) {
        final int size = this.h;
        int result;
        if (size == 0) {
            result = -1;
        }
        else {
            int index = b.a(this.f_2, size, hash);
            if (index < 0) {
                result = index;
            }
            else {
                result = index;
                if (!key.equals(this.g[index << 1])) {
                    int end = index + 1;
                    while (true) {
                        if (end >= size) {
                            break;
                        }
                        if (this.f_2[end] != hash) {
                            break;
                        }
                        if (key.equals(this.g[end << 1])) {
                            return end;
                        }
                        ++end;
                    }
                    int j = index - 1;
                    while (j >= 0) {
                        if (this.f_2[j] != hash) {
                            break;
                        }
                        if (key.equals(this.g[j << 1])) {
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
    
    public V a(final int index, final V value) {
        final int valueIndex = (index << 1) + 1;
        final V old = (V)this.g[valueIndex];
        this.g[valueIndex] = value;
        return old;
    }
    
    /**
     * Grows to at least minimumCapacity entries. The old arrays go back to the pool only after the
     * copy, because pooling nulls their contents.
     */
    public void a(final int minimumCapacity) {
        if (this.f_2.length < minimumCapacity) {
            final int[] oldHashes = this.f_2;
            final Object[] oldArray = this.g;
            this.e(minimumCapacity);
            if (this.h > 0) {
                System.arraycopy(oldHashes, 0, this.f_2, 0, this.h);
                System.arraycopy(oldArray, 0, this.g, 0, this.h << 1);
            }
            a(oldHashes, oldArray, this.h);
        }
    }
    
    /**
     * Scans value slots only (odd indices), so slot 5 maps to entry 2. Cost is linear in the size.
     */
    int b(final Object value) {
        final int end = this.h * 2;
        final Object[] array = this.g;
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
    
    public K b(final int index) {
        return (K)this.g[index << 1];
    }
    
    public V c(final int index) {
        return (V)this.g[(index << 1) + 1];
    }
    
    public void clear() {
        if (this.h != 0) {
            a(this.f_2, this.g, this.h);
            this.f_2 = b.a;
            this.g = b.c;
            this.h = 0;
        }
    }
    
    public boolean containsKey(final Object key) {
        return this.a(key) >= 0;
    }
    
    public boolean containsValue(final Object value) {
        return this.b(value) >= 0;
    }
    
    /**
     * Removes the entry at index and returns its value. Removing the last entry drops back to the
     * shared empty arrays.
     */
    public V d(final int index) {
        final Object old = this.g[(index << 1) + 1];
        if (this.h <= 1) {
            a(this.f_2, this.g, this.h);
            this.f_2 = b.a;
            this.g = b.c;
            this.h = 0;
        }
        else if (this.f_2.length <= 8 || this.h >= this.f_2.length / 3) {
            --this.h;
            if (index < this.h) {
                System.arraycopy(this.f_2, index + 1, this.f_2, index, this.h - index);
                System.arraycopy(this.g, index + 1 << 1, this.g, index << 1, this.h - index << 1);
            }
            this.g[this.h << 1] = (this.g[(this.h << 1) + 1] = null);
        }
        else {
            // Shrink the arrays when they are mostly empty.
            int newSize = 8;
            // Example: capacity 36 with 11 entries (below 12) shrinks to 16. With 8 or fewer
            // entries it shrinks to 8. At this point h still counts the removed entry.
            if (this.h > 8) {
                newSize = this.h + (this.h >> 1);
            }
            final int[] oldHashes = this.f_2;
            final Object[] oldArray = this.g;
            this.e(newSize);
            --this.h;
            if (index > 0) {
                System.arraycopy(oldHashes, 0, this.f_2, 0, index);
                System.arraycopy(oldArray, 0, this.g, 0, index << 1);
            }
            if (index < this.h) {
                System.arraycopy(oldHashes, index + 1, this.f_2, index, this.h - index);
                System.arraycopy(oldArray, index + 1 << 1, this.g, index << 1, this.h - index << 1);
            }
        }
        return (V)old;
    }
    
    @Override
    public boolean equals(final Object object) {
        boolean result = true;
        if (this != object) {
            if (object instanceof Map) {
                final Map map = (Map)object;
                if (this.size() != map.size()) {
                    result = false;
                }
                else {
                    int i = 0;
                    try {
                        while (i < this.h) {
                            final K key = this.b(i);
                            final V value = this.c(i);
                            // A null value only matches when the other map actually holds the key,
                            // since get() also returns null for absent keys.
                            final Object otherValue = map.get(key);
                            if (value == null) {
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
    
    public V get(final Object key) {
        final int index = this.a(key);
        V value;
        if (index >= 0) {
            value = (V)this.g[(index << 1) + 1];
        }
        else {
            value = null;
        }
        return value;
    }
    
    @Override
    public int hashCode() {
        // Sums key hash XOR value hash per entry, as the Map.hashCode contract requires, so the
        // result equals that of any Map with the same entries. The stored hash stands in for the
        // key's hash, and it is 0 for null.
        final int[] hashes = this.f_2;
        final Object[] array = this.g;
        final int size = this.h;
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
        return this.h <= 0;
    }
    
    public V put(final K key, final V value) {
        int index;
        int hashCode;
        if (key == null) {
            index = this.a();
            // The null key is stored under hash 0.
            hashCode = 0;
        }
        else {
            hashCode = key.hashCode();
            index = this.a(key, hashCode);
        }
        Object old;
        if (index >= 0) {
            final int valueIndex = (index << 1) + 1;
            old = this.g[valueIndex];
            this.g[valueIndex] = value;
        }
        else {
            final int insertIndex = ~index;
            // When full, grows to 4 below 4 entries, to 8 below 8, then by half again, e.g. 8 → 12
            // → 18.
            if (this.h >= this.f_2.length) {
                int newSize;
                if (this.h >= 8) {
                    newSize = this.h + (this.h >> 1);
                }
                else {
                    newSize = 4;
                    if (this.h >= 4) {
                        newSize = 8;
                    }
                }
                final int[] oldHashes = this.f_2;
                final Object[] oldArray = this.g;
                this.e(newSize);
                if (this.f_2.length > 0) {
                    System.arraycopy(oldHashes, 0, this.f_2, 0, oldHashes.length);
                    System.arraycopy(oldArray, 0, this.g, 0, oldArray.length);
                }
                // Recycles only after copying, since pooling clears the old arrays.
                a(oldHashes, oldArray, this.h);
            }
            // Shifts the tail one slot right to open insertIndex, keeping equal hashes adjacent.
            if (insertIndex < this.h) {
                System.arraycopy(this.f_2, insertIndex, this.f_2, insertIndex + 1, this.h - insertIndex);
                System.arraycopy(this.g, insertIndex << 1, this.g, insertIndex + 1 << 1, this.h - insertIndex << 1);
            }
            this.f_2[insertIndex] = hashCode;
            this.g[insertIndex << 1] = key;
            this.g[(insertIndex << 1) + 1] = value;
            ++this.h;
            old = null;
        }
        return (V)old;
    }
    
    public V remove(final Object key) {
        final int index = this.a(key);
        V removed;
        if (index >= 0) {
            removed = this.d(index);
        }
        else {
            removed = null;
        }
        return removed;
    }
    
    public int size() {
        return this.h;
    }
    
    @Override
    public String toString() {
        String string;
        if (this.isEmpty()) {
            string = "{}";
        }
        else {
            final StringBuilder sb = new StringBuilder(this.h * 28);
            sb.append('{');
            for (int i = 0; i < this.h; ++i) {
                if (i > 0) {
                    sb.append(", ");
                }
                final K key = this.b(i);
                // A map that contains itself is printed by name, which avoids endless recursion.
                if (key != this) {
                    sb.append(key);
                }
                else {
                    sb.append("(this Map)");
                }
                sb.append('=');
                final V value = this.c(i);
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
