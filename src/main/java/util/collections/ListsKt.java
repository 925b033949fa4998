/*
 * listOf returns the shared empty list for no elements, otherwise the fixed-size view from
 * Arrays.asList, so a set through it writes into the array.
 */
package util.collections;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.List;

import support.CoreUtils;

public abstract class ListsKt extends CoreUtils {
    public static List listOf(Object... elements) {
        if (elements.length <= 0) {
            return EmptyReadOnlyList.INSTANCE;
        }
        List asList = Arrays.asList(elements);
        Intrinsics.checkNotNullExpressionValue(asList, "asList(...)");
        return asList;
    }
}
