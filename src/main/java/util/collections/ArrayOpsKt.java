package util.collections;

import kotlin.jvm.internal.Intrinsics;

import common.BaseSupport;

import java.util.ArrayList;
import java.util.List;

import support.CoreUtils;

public abstract class ArrayOpsKt extends BaseSupport {
    public static final void copyInto(Object[] objArr, Object[] objArr2, int destinationOffset, int startIndex, int endIndex) {
        Intrinsics.checkNotNullParameter(objArr, "<this>");
        Intrinsics.checkNotNullParameter(objArr2, "destination");
        // endIndex is exclusive. With startIndex 2 and endIndex 5, three elements land at
        // destinationOffset.
        System.arraycopy(objArr, startIndex, objArr2, destinationOffset, endIndex - startIndex);
    }

    public static List asList(Object[] objArr) {
        int length = objArr.length;
        if (length == 0) {
            return EmptyReadOnlyList.INSTANCE;
        }
        if (length != 1) {
            // Two or more elements are copied into a new mutable ArrayList. Zero or one element
            // gives the shared empty list or a singleton instead.
            return new ArrayList(new ArrayCollection(objArr, false));
        }
        return CoreUtils.singletonList(objArr[0]);
    }
}
