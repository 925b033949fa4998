/*
 * Builds insertion-ordered maps from Pair elements. Each LinkedHashMap is sized with capacityFor,
 * so the expected entries fit under the default 0.75 load factor without a resize.
 */
package util.collections;

import kotlin.jvm.internal.Intrinsics;

import common.BaseSupport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

public abstract class MapsKt extends BaseSupport {
    /**
     * Sizes below 3 add one. Sizes below 2^30 are divided by 0.75 and increased by one; for
     * example, 4 gives (int)(5.33 + 1) = 6. Larger sizes give Integer.MAX_VALUE, and negative
     * sizes pass through unchanged.
     */
    public static final int capacityFor(int expectedSize) {
        if (expectedSize >= 0) {
            if (expectedSize < 3) {
                return expectedSize + 1;
            }
            if (expectedSize < 1073741824) {
                return (int) ((expectedSize / 0.75f) + 1.0f);
            }
            return Integer.MAX_VALUE;
        }
        return expectedSize;
    }

    /**
     * Each element must be a Pair, whose first is the key and second the value. A
     * duplicate key overwrites the earlier value but keeps its first insertion position. One
     * element gives an immutable singleton map.
     */
    public static Map toMap(ArrayList arrayList) {
        Map singletonMap;
        int size = arrayList.size();
        if (size == 0) {
            return EmptyReadOnlyMap.INSTANCE;
        }
        if (size != 1) {
            LinkedHashMap linkedHashMap = new LinkedHashMap(capacityFor(arrayList.size()));
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Pair pair = (Pair) it.next();
                linkedHashMap.put(pair.getFirst(), pair.getSecond());
            }
            return linkedHashMap;
        }
        Pair pair = (Pair) arrayList.get(0);
        Intrinsics.checkNotNullParameter(pair, "pair");
        singletonMap = Collections.singletonMap(pair.getFirst(), pair.getSecond());
        Intrinsics.checkNotNullExpressionValue(singletonMap, "singletonMap(...)");
        return singletonMap;
    }

    /**
     * Unlike toMap, a single pair still yields a mutable LinkedHashMap, and a later pair with the
     * same key overwrites the earlier value.
     */
    public static Map mapOf(Pair... pairs) {
        if (pairs.length <= 0) {
            return EmptyReadOnlyMap.INSTANCE;
        }
        LinkedHashMap destination = new LinkedHashMap((capacityFor(pairs.length)));
        for (Pair pair : pairs) {
            destination.put(pair.getFirst(), pair.getSecond());
        }
        return destination;
    }
}
