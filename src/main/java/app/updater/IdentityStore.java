/*
 * Returns a random identifier stored as inventory-identity.txt in the no-backup files directory,
 * creating it on first use. The synchronized method serializes callers in this process, and an
 * exclusive lock on inventory-identity.lock serializes processes. As a result, the existence check
 * and the creation cannot interleave, and every caller sees the same value.
 */
package app.updater;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.security.SecureRandom;
import java.util.regex.Pattern;

import io.FileUtils;
import kotlin.jvm.internal.Intrinsics;
import support.Closer;

public final class IdentityStore {
    public static final IdentityStore instance = new IdentityStore();

    public final synchronized String getOrCreateIdentity(Context context) throws Exception {
        String text;
        Intrinsics.checkNotNullParameter(context, "context");
        File directory = context.getNoBackupFilesDir();
        RandomAccessFile raf = new RandomAccessFile(new File(directory, "inventory-identity.lock"), "rw");
        try {
            FileLock lock = raf.getChannel().lock();
            try {
                File file = new File(directory, "inventory-identity.txt");
                if (file.exists()) {
                    text = FileUtils.readText(file);
                    // A stored value must be exactly 43 URL-safe Base64 characters; anything else
                    // throws IllegalArgumentException.
                    if (!Pattern.compile("[A-Za-z0-9_-]{43}").matcher(text).matches()) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                } else {
                    byte[] bytes = new byte[32];
                    SecureRandom random = new SecureRandom();
                    random.nextBytes(bytes);
                    // 32 bytes encode to 43 characters with no '=' or newline.
                    text = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
                    // Because the content is written to a temporary file and then renamed, the
                    // real file appears only with complete content. A failed rename throws
                    // IllegalStateException.
                    File temporary = new File(directory, "inventory-identity.tmp");
                    Intrinsics.checkNotNull(text);
                    FileUtils.writeText(temporary, text);
                    // Restrict the file to the owner before moving it into place.
                    temporary.setReadable(false, false);
                    temporary.setReadable(true, true);
                    temporary.setWritable(false, false);
                    temporary.setWritable(true, true);
                    if (!temporary.renameTo(file)) {
                        throw new IllegalStateException("Check failed.");
                    }
                }
            } catch (Throwable throwable) {
                // On failure, the lock and then the file are passed to Closer.closeWith with the
                // throwable, which is then rethrown.
                Closer.closeWith(lock, throwable);
                throw throwable;
            }
            Closer.closeWith(lock, null);
        } catch (Throwable throwable) {
            Closer.closeWith(raf, throwable);
            throw throwable;
        }
        raf.close();
        return text;
    }
}
