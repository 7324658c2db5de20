package android.support.v4.util;

/**
 * Int-keyed map: mKeys holds the keys, mValues holds the values at the same index, and mSize counts
 * the slots in use. Removed slots hold the sentinel DELETED until compaction.
 */
public class SparseArrayCompat<E> implements Cloneable
{
    // Marks a removed slot until gc() compacts the arrays.
    private static final Object DELETED;
    private boolean mGarbage;
    private int[] mKeys;
    private int mSize;
    private Object[] mValues;
    
    static {
        DELETED = new Object();
    }
    
    public SparseArrayCompat() {
        this(10);
    }
    
    public SparseArrayCompat(final int initialCapacity) {
        this.mGarbage = false;
        if (initialCapacity == 0) {
            this.mKeys = ContainerHelpers.EMPTY_INTS;
            this.mValues = ContainerHelpers.EMPTY_OBJECTS;
        }
        else {
            final int capacity = ContainerHelpers.idealIntArraySize(initialCapacity);
            this.mKeys = new int[capacity];
            this.mValues = new Object[capacity];
        }
        this.mSize = 0;
    }
    
    /**
     * Moves live entries down over sentinel slots and nulls the vacated values. It then clears the
     * flag mGarbage and sets mSize to the live count.
     */
    private void gc() {
        final int size = this.mSize;
        final int[] keys = this.mKeys;
        final Object[] values = this.mValues;
        int i = 0;
        int newSize = 0;
        while (i < size) {
            final Object value = values[i];
            int next;
            if (value != SparseArrayCompat.DELETED) {
                if (i != newSize) {
                    keys[newSize] = keys[i];
                    values[newSize] = value;
                    values[i] = null;
                }
                next = newSize + 1;
            }
            else {
                next = newSize;
            }
            ++i;
            newSize = next;
        }
        this.mGarbage = false;
        this.mSize = newSize;
    }
    
    public int keyAt(final int index) {
        // Indexes are only meaningful after pending removals are compacted.
        if (this.mGarbage) {
            this.gc();
        }
        return this.mKeys[index];
    }
    
    /**
     * Copies the key and value arrays so the clone and this map can change independently. The
     * elements themselves are shared.
     */
    @Override
    public SparseArrayCompat<E> clone() {
        SparseArrayCompat<E> clone = null;
        try {
            clone = (SparseArrayCompat<E>)super.clone();
            clone.mKeys = this.mKeys.clone();
            clone.mValues = this.mValues.clone();
            return clone;
        }
        catch (CloneNotSupportedException ex) {
            return clone;
        }
    }
    
    public int size() {
        if (this.mGarbage) {
            this.gc();
        }
        return this.mSize;
    }
    
    public E valueAt(final int index) {
        if (this.mGarbage) {
            this.gc();
        }
        return (E)this.mValues[index];
    }
    
    /**
     * Nulls the values so they are no longer reachable; keys hold no references and need no
     * clearing.
     */
    public void clear() {
        final int size = this.mSize;
        final Object[] values = this.mValues;
        for (int i = 0; i < size; ++i) {
            values[i] = null;
        }
        this.mSize = 0;
        this.mGarbage = false;
    }
    
    @Override
    public String toString() {
        String string;
        // size() compacts first, so mSize is current when it is read directly below.
        if (this.size() <= 0) {
            string = "{}";
        }
        else {
            final StringBuilder sb = new StringBuilder(this.mSize * 28);
            sb.append('{');
            for (int i = 0; i < this.mSize; ++i) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(this.keyAt(i));
                sb.append('=');
                final E value = this.valueAt(i);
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
