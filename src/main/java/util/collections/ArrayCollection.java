package util.collections;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A read-only collection over values; isVarargs tells that the array came from a varargs call.
 */
public final class ArrayCollection extends AbstractCollection {
    public final Object[] values;
    public final boolean isVarargs;

    public ArrayCollection(Object[] values, boolean isVarargs) {
        this.values = values;
        this.isVarargs = isVarargs;
    }

    @Override // java.util.Collection
    public int size() {
        return values.length;
    }

    @Override // java.util.Collection
    public Iterator iterator() {
        return new IndexedIterator(1, values);
    }

    /**
     * A copy, so that whoever takes it can't write through to values.
     */
    @Override // java.util.Collection
    public Object[] toArray() {
        return Arrays.copyOf(values, values.length, Object[].class);
    }
}
