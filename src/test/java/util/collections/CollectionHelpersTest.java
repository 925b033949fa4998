/*
 * Tests the read-only collection helpers and their list, map and join functions: shared empty
 * instances, copying versus wrapping, index checks and iterator rules. numbers builds a computed
 * ReadOnlyList so the base class's views, toString and iterators are checked without a backing
 * array. The last test touches two helpers from other packages.
 */
package util.collections;

import static org.junit.Assert.*;

import app.updater.HexFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import kotlin.Pair;

import org.junit.Test;

import threading.ExecutorHolder;

public class CollectionHelpersTest {
    /** A read-only list of 0, 1, 2, ... as a caller would subclass it; element 0 may be the list itself. */
    static ReadOnlyList numbers(int size, boolean selfFirst) {
        return new ReadOnlyList() {
            public int getSize() {
                return size;
            }

            public Object get(int index) {
                return selfFirst && index == 0 ? this : index;
            }
        };
    }

    @Test
    public void listsAndMaps() {
        // Empty input from any source gives the shared empty list, and one element gives the same
        // class as Collections.singletonList.
        assertSame(EmptyReadOnlyList.INSTANCE, ArrayOpsKt.asList(new Object[0]));
        assertSame(EmptyReadOnlyList.INSTANCE, ListsKt.listOf());
        assertSame(EmptyReadOnlyList.INSTANCE, IterablesKt.toList(new ArrayList()));
        assertEquals(Collections.singletonList("a").getClass(), ArrayOpsKt.asList(new Object[]{"a"}).getClass());
        assertEquals(Collections.singletonList("a").getClass(), IterablesKt.toList(() -> List.of("a").iterator()).getClass());
        Object[] values = {"a", "b"};
        // asList copies the array, so changing values[0] to z afterwards still leaves a, b, while
        // listOf wraps it and shows z, b.
        List copied = ArrayOpsKt.asList(values);
        values[0] = "z";
        assertEquals(List.of("a", "b"), copied);
        assertEquals(List.of("z", "b"), ListsKt.listOf(values));
        List source = new ArrayList(List.of(1, 2, 3));
        assertNotSame(source, IterablesKt.toList(source));

        // A repeated key keeps its first position but the last value: k, j, k gives {k=3, j=2}.
        Map map = MapsKt.toMap(new ArrayList(List.of(new Pair("k", 1), new Pair("j", 2), new Pair("k", 3))));
        assertEquals("{k=3, j=2}", map.toString());
        assertEquals(Collections.singletonMap("k", 1), MapsKt.toMap(new ArrayList(List.of(new Pair("k", 1)))));
        assertSame(EmptyReadOnlyMap.INSTANCE, MapsKt.mapOf());
        assertEquals(Map.of("k", 1), MapsKt.mapOf(new Pair("k", 1)));
        assertThrows(UnsupportedOperationException.class, () -> EmptyReadOnlyMap.INSTANCE.put("k", 1));
        // The last argument decides which given arguments apply: 0 keeps < and >, 6 replaces both
        // with empty, and a null element prints as null.
        assertEquals("<a, null, c>", IterablesKt.joinToString(Arrays.asList("a", null, 'c'), "<", ">", null, 0));
        assertEquals("a, b", IterablesKt.joinToString(List.of("a", "b"), "<", ">", null, 6));
    }

    @Test
    public void subListViewsAndIterators() {
        ReadOnlyList list = numbers(10, false);
        // Offsets add up: the view 2..8 over 0..9 holds 2 to 7, and its 1..3 sublist is the
        // elements 3 and 4.
        List nested = new SubListView(list, 2, 8).subList(1, 3);
        assertEquals(List.of(3, 4), nested);
        assertEquals("[3, 4]", nested.toString());
        assertThrows(IndexOutOfBoundsException.class, () -> nested.get(2));
        // An end past the size of 10 and a start after the end are rejected with different
        // exceptions.
        assertThrows(IndexOutOfBoundsException.class, () -> new SubListView(list, 8, 11));
        assertThrows(IllegalArgumentException.class, () -> new SubListView(list, 3, 2));
        assertThrows(UnsupportedOperationException.class, () -> nested.add(5));
        // A list that contains itself prints (this Collection) instead of recursing.
        assertEquals("[(this Collection), 1]", numbers(2, true).toString());

        // Both iterators throw at the end, report no next element and refuse remove.
        for (Iterator it : new Iterator[]{nested.iterator(), new ArrayCollection(new Object[]{3, 4}, false).iterator()}) {
            assertEquals(3, it.next());
            assertEquals(4, it.next());
            assertThrows(NoSuchElementException.class, it::next);
            assertFalse(it.hasNext());
            assertThrows(UnsupportedOperationException.class, it::remove);
        }
    }

    @Test
    public void hexAndExecutorHolder() {
        // A byte formats as two lowercase hex digits of its unsigned value, so -1 is ff.
        assertEquals("ff", new HexFormatter().apply((byte) -1));
        // Built with 0, the lock field holds another ExecutorHolder whose own lock is a plain
        // Object; otherwise the cast fails.
        assertTrue(((ExecutorHolder) new ExecutorHolder(0).lock).lock.getClass() == Object.class);
    }
}
