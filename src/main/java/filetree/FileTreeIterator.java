package filetree;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Walks a FileTree bottom-up, each file and folder once: a folder's children come before the
 * folder and the root comes last, so deleting in walk order empties the tree. The folders are
 * listed when the walk starts.
 */
public final class FileTreeIterator implements Iterator {
    private final ArrayDeque<File> pending = new ArrayDeque<>();

    public FileTreeIterator(FileTree tree) {
        add(tree.root);
    }

    private void add(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(child);
            }
        }
        pending.add(file);
    }

    @Override // java.util.Iterator
    public boolean hasNext() {
        return !pending.isEmpty();
    }

    @Override // java.util.Iterator
    public Object next() {
        if (pending.isEmpty()) {
            throw new NoSuchElementException();
        }
        return pending.removeFirst();
    }
}
