package android.support.v4.c;

/**
 * Int-keyed map: c holds the keys, d holds the values at the same index, and e counts the slots in
 * use. Removed slots hold the sentinel a until compaction.
 */
public class p<E> implements Cloneable
{
    // Marks a removed slot until d() compacts the arrays.
    private static final Object a;
    private boolean b_3;
    private int[] c;
    private int e;
    private Object[] d;
    
    static {
        a = new Object();
    }
    
    public p() {
        this(10);
    }
    
    public p(final int initialCapacity) {
        this.b_3 = false;
        if (initialCapacity == 0) {
            this.c = b.a;
            this.d = b.c;
        }
        else {
            final int capacity = b.a(initialCapacity);
            this.c = new int[capacity];
            this.d = new Object[capacity];
        }
        this.e = 0;
    }
    
    /**
     * Moves live entries down over sentinel slots and nulls the vacated values. It then clears the
     * flag b_3 and sets e to the live count.
     */
    private void d() {
        final int size = this.e;
        final int[] keys = this.c;
        final Object[] values = this.d;
        int i = 0;
        int newSize = 0;
        while (i < size) {
            final Object value = values[i];
            int next;
            if (value != p.a) {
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
        this.b_3 = false;
        this.e = newSize;
    }
    
    public int a(final int index) {
        // Indexes are only meaningful after pending removals are compacted.
        if (this.b_3) {
            this.d();
        }
        return this.c[index];
    }
    
    /**
     * Copies the key and value arrays so the clone and this map can change independently. The
     * elements themselves are shared.
     */
    public p<E> a() {
        p<E> clone = null;
        try {
            clone = (p<E>)super.clone();
            clone.c = (int[])this.c.clone();
            clone.d = (Object[])this.d.clone();
            return clone;
        }
        catch (CloneNotSupportedException ex) {
            return clone;
        }
    }
    
    public int b() {
        if (this.b_3) {
            this.d();
        }
        return this.e;
    }
    
    public E b(final int index) {
        if (this.b_3) {
            this.d();
        }
        return (E)this.d[index];
    }
    
    /**
     * Nulls the values so they are no longer reachable; keys hold no references and need no
     * clearing.
     */
    public void c() {
        final int size = this.e;
        final Object[] values = this.d;
        for (int i = 0; i < size; ++i) {
            values[i] = null;
        }
        this.e = 0;
        this.b_3 = false;
    }
    
    @Override
    public Object clone() {
        return this.a();
    }
    
    @Override
    public String toString() {
        String string;
        // b() compacts first, so e is current when it is read directly below.
        if (this.b() <= 0) {
            string = "{}";
        }
        else {
            final StringBuilder sb = new StringBuilder(this.e * 28);
            sb.append('{');
            for (int i = 0; i < this.e; ++i) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(this.a(i));
                sb.append('=');
                final E value = this.b(i);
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
