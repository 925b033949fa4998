/*
 * Reports size 0, so every read through ReadOnlyList sees an empty list.
 */
package util.collections;

import java.util.RandomAccess;

/**
 * The one shared empty list.
 */
public final class EmptyReadOnlyList extends ReadOnlyList implements RandomAccess {
    public static final EmptyReadOnlyList INSTANCE = new EmptyReadOnlyList();

    /**
     * The private constructor keeps INSTANCE the only instance.
     */
    private EmptyReadOnlyList() {
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override // java.util.List
    public Object get(int index) {
        // Every index fails, 0 included: get(0) throws with "...at index 0.".
        throw new IndexOutOfBoundsException("Empty list doesn't contain element at index " + index + ".");
    }
}
