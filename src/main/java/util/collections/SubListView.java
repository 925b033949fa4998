/*
 * Read-only window onto a ReadOnlyList covering offset up to offset plus length. Reads go through
 * to the backing list, and nothing is copied.
 */
package util.collections;

import java.util.List;
import java.util.RandomAccess;

import strings.Concat;

import support.CoreUtils;

public final class SubListView extends ReadOnlyList implements RandomAccess {
    public final ReadOnlyList backingList;
    public final int length;
    public final int offset;

    @Override
    public final int getSize() {
        return this.length;
    }

    @Override // java.util.List
    public final Object get(int index) {
        // Bounds are checked against the window's length, not the backing size; for example, with
        // offset 3 and length 2, index 1 reads backing index 4.
        if (index < 0 || index >= length) {
            throw new IndexOutOfBoundsException(Concat.join("index: ", ", size: ", index, length));
        }
        return backingList.get(offset + index);
    }

    @Override // java.util.List
    public final List subList(int fromIndex, int toIndex) {
        CoreUtils.checkRange(fromIndex, toIndex, length);
        // Nested sublists point at the same backing list by adding this view's offset; for
        // example, subList(1, 2) of a view at offset 3 covers backing indexes 4 up to 5,
        // exclusive.
        return new SubListView(backingList, offset + fromIndex, offset + toIndex);
    }

    public SubListView(ReadOnlyList list, int fromIndex, int toIndex) {
        this.backingList = list;
        this.offset = fromIndex;
        CoreUtils.checkRange(fromIndex, toIndex, list.getSize());
        this.length = toIndex - fromIndex;
    }
}
