package util.collections;

import java.util.AbstractList;
import java.util.Iterator;

/**
 * A List that can be read but not changed: every write inherited from AbstractList throws
 * UnsupportedOperationException.
 */
public abstract class ReadOnlyList extends AbstractList {
    public abstract int getSize();

    @Override // java.util.List
    public final int size() {
        return getSize();
    }

    @Override // java.util.List
    public Iterator iterator() {
        return new IndexedIterator(0, this);
    }

    /**
     * For example "[a, b]"; an element that is this list prints as "(this Collection)".
     */
    @Override
    public String toString() {
        return IterablesKt.joinToString(this, "[", "]", new CollectionElementFormatter(this), 0);
    }
}
