/*
 * Iterates by index over either a ReadOnlyList or an Object array, chosen by kind. It refuses
 * removal because both sources are treated as read-only.
 */
package util.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

// Kind 0 walks a ReadOnlyList, any other kind walks an Object array.
public class IndexedIterator implements Iterator {
    /**
     * Index of the next element to return; it starts at 0 and only grows, except when a failed
     * array read steps it back.
     */
    public int position;

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    public final int kind;
    public final Object source;

    @Override // java.util.Iterator
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.position < ((ReadOnlyList) this.source).getSize();
            default:
                return this.position < ((Object[]) this.source).length;
        }
    }

    @Override // java.util.Iterator
    public final Object next() {
        switch (this.kind) {
            case 0:
                if (hasNext()) {
                    return ((ReadOnlyList) this.source).get(this.position++);
                }
                throw new NoSuchElementException();
            default:
                // The array path reads first and catches the bounds error, then restores position
                // so a failed next leaves the iterator unchanged; for example, with length 2 and
                // position 2, reading index 2 fails and position returns to 2.
                try {
                    return ((Object[]) this.source)[this.position++];
                } catch (ArrayIndexOutOfBoundsException e) {
                    this.position--;
                    throw new NoSuchElementException(e.getMessage());
                }
        }
    }

    public IndexedIterator(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

}
