/*
 * Static array helpers: copyInto copies a slice with System.arraycopy, and asList turns an array
 * into a list, choosing a shared empty list, a singleton or an ArrayList by length.
 */
package util.collections;

import kotlin.jvm.internal.Intrinsics;

import common.BaseSupport;

import java.util.ArrayList;
import java.util.List;

import support.CoreUtils;

public abstract class ArrayOpsKt extends BaseSupport {
    /**
     * Copies endIndex minus startIndex elements; for example, start 2 and end 5 copy three
     * elements starting at destinationOffset.
     */
    public static final void copyInto(Object[] array, Object[] destination, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(array, "<this>");
        Intrinsics.checkNotNullParameter(destination, "destination");
        System.arraycopy(array, startIndex, destination, destinationOffset, endIndex - startIndex);
    }

    public static List asList(Object[] array) {
        int length = array.length;
        if (length == 0) {
            return EmptyReadOnlyList.INSTANCE;
        }
        if (length != 1) {
            return new ArrayList(new ArrayCollection(array, false));
        }
        return CoreUtils.singletonList(array[0]);
    }
}
