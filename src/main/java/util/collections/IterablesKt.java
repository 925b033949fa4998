/*
 * Converts iterables to lists and collections and joins collection elements into strings. toList
 * copies a Collection directly when its size is known; otherwise it drains the iterable into an
 * ArrayList through toCollection. In both cases it returns a shared empty list for zero elements
 * and a singleton list for one.
 */
package util.collections;

import kotlin.jvm.internal.Intrinsics;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import support.CoreUtils;

public abstract class IterablesKt extends CollectionsBase {
    public static final void toCollection(Iterable items, AbstractCollection destination) {
        Intrinsics.checkNotNullParameter(items, "<this>");
        Iterator it = items.iterator();
        while (it.hasNext()) {
            destination.add(it.next());
        }
    }

    public static String joinToString(Collection collection, String prefix, String postfix, CollectionElementFormatter elementFormatter, int flag) {
        // Set bits of flag reset the prefix (2), the postfix (4) and the formatter (0x20) to their defaults.
        if ((flag & 2) != 0) {
            prefix = "";
        }
        if ((flag & 4) != 0) {
            postfix = "";
        }
        if ((flag & 0x20) != 0) {
            elementFormatter = null;
        }
        // Elements are separated by ", "; for example, a, 1 and 'c' with prefix "[" and postfix
        // "]" give "[a, 1, c]".
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        int i = 0;
        for (Object element : collection) {
            i++;
            if (i > 1) {
                sb.append(", ");
            }
            // A formatter's result must be a CharSequence. Without a formatter, null appends
            // "null", a Character appends as one char and other objects use toString.
            if (elementFormatter != null) {
                sb.append((CharSequence) elementFormatter.apply(element));
            } else if (element == null || element instanceof CharSequence) {
                sb.append((CharSequence) element);
            } else if (element instanceof Character) {
                sb.append(((Character) element).charValue());
            } else {
                sb.append(element.toString());
            }
        }
        sb.append(postfix);
        return sb.toString();
    }

    public static List toList(Iterable iterable) {
        Intrinsics.checkNotNullParameter(iterable, "<this>");
        if (iterable instanceof Collection) {
            Collection collection = (Collection) iterable;
            int size = collection.size();
            if (size == 0) {
                return EmptyReadOnlyList.INSTANCE;
            }
            if (size != 1) {
                return toArrayList(collection);
            }
            // A List gives its single element by index; other collections give it through their
            // iterator.
            return CoreUtils.singletonList(iterable instanceof List ? ((List) iterable).get(0) : collection.iterator().next());
        }
        ArrayList arrayList = new ArrayList();
        toCollection(iterable, arrayList);
        int size2 = arrayList.size();
        if (size2 == 0) {
            return EmptyReadOnlyList.INSTANCE;
        }
        if (size2 != 1) {
            // Two or more elements return the ArrayList built here, with no second copy.
            return arrayList;
        }
        return CoreUtils.singletonList(arrayList.get(0));
    }

    public static ArrayList toArrayList(Collection collection) {
        Intrinsics.checkNotNullParameter(collection, "<this>");
        return new ArrayList(collection);
    }
}
