package filetree;

import java.io.File;

/**
 * A folder and everything under it, walked by FileTreeIterator.
 */
public final class FileTree {
    public final File root;

    public FileTree(File root) {
        this.root = root;
    }
}
