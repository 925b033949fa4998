/*
 * Maps each element to its string form, but writes a collection that contains itself as "(this
 * Collection)" in place of its own string.
 */
package util.collections;

import functional.Mapper;

public final class CollectionElementFormatter implements Mapper {
    public final ReadOnlyList collection;

    public CollectionElementFormatter(ReadOnlyList collection) {
        this.collection = collection;
    }

    @Override // functional.Mapper
    public final Object apply(Object obj) {
        return obj == this.collection ? "(this Collection)" : String.valueOf(obj);
    }
}
