package util.collections;

import java.util.List;
import java.util.RandomAccess;

import strings.Concat;

import support.CoreUtils;

/**
 * A view over backingList indices [offset, offset + length). Nothing is copied; reads go to the
 * backing list.
 */
public final class SubListView extends ReadOnlyList implements RandomAccess {
    public final ReadOnlyList backingList;
    public final int length;
    public final int offset;

    @Override
    public final int getSize() {
        return this.length;
    }

    @Override // java.util.List
    public final Object get(int i) {
        int i2 = this.length;
        // Bounds are checked against the view's length, not the backing list's size.
        if (i < 0 || i >= i2) {
            throw new IndexOutOfBoundsException(Concat.join("index: ", ", size: ", i, i2));
        }
        ReadOnlyList list = this.backingList;
        int i3 = this.offset;
        return list.get(i3 + i);
    }

    @Override // java.util.List
    public final List subList(int i, int i2) {
        int i3 = this.length;
        CoreUtils.checkRange(i, i2, i3);
        ReadOnlyList list = this.backingList;
        int i4 = this.offset;
        // A nested view points at the original list with offsets added. With offset 2, subList(1,
        // 3) covers backing indices [3, 5).
        return new SubListView(list, i4 + i, i4 + i2);
    }

    public SubListView(ReadOnlyList list, int i, int i2) {
        this.backingList = list;
        this.offset = i;
        CoreUtils.checkRange(i, i2, list.getSize());
        this.length = i2 - i;
    }
}
