/*
 * Static helpers shared across the app: a permission check that also consults the permission's app
 * op, removal of the app_webview data directory, copying streams and raw resources into files,
 * temporary font file creation, read-only mapping of a content URI, 128-bit block doubling, and
 * keyset lookup, parsing and serialization through the KeyManagers and PrimitiveRegistry
 * singletons. copyRawResource feeds copyStream, and both close their streams through closeQuietly.
 * parseKeyset and serializeKeyset are inverses of each other.
 */
package app.updater;

import proto.ProtoMessage;

import android.app.AppOpsManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import com.google.crypto.tink.shaded.protobuf.ExtensionRegistryLite;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.GeneralSecurityException;
import java.util.Objects;

import crypto.KeysetHandle;
import crypto.PrimitiveHandle;

import keys.KeyAccess;

import registry.KeyCreators;
import registry.KeyTypeId;
import registry.KeyManagers;
import registry.PrimitiveRegistry;
import registry.PrimitiveWrapper;
import registry.Registry;
import registry.SimpleKeyset;

import compat.AppOpsApi29;
import compat.AppOpsCompat;

import filetree.FileTree;
import filetree.FileTreeIterator;

import kotlin.jvm.internal.Intrinsics;

public abstract class CompatUtils {
    /**
     * Returns 0 when granted and -1 when the runtime permission is denied, or when there is no
     * package name and this uid has no package either. Returns -2 when the permission is held but
     * its app op is not mode 0 (allowed). A permission without an app op stops at the runtime
     * check.
     */
    public static int checkPermissionCompat(Context context, String permission) {
        int myPid = Process.myPid();
        int myUid = Process.myUid();
        String opPkg = context.getPackageName();
        if (context.checkPermission(permission, myPid, myUid) == -1) {
            return -1;
        }
        String op = AppOpsCompat.opForPermission(permission);
        if (op == null) {
            return 0;
        }
        if (opPkg == null) {
            String[] packages = context.getPackageManager().getPackagesForUid(myUid);
            if (packages == null || packages.length <= 0) {
                return -1;
            }
            opPkg = packages[0];
        }
        int noteOp;
        int callingUid = Process.myUid();
        String packName = context.getPackageName();
        // Both uids come from Process.myUid(), so only the package comparison decides. It differs
        // when opPkg was taken from the uid's package list, and then the op is only checked, not
        // noted.
        if (callingUid != myUid || !Objects.equals(packName, opPkg)) {
            noteOp = AppOpsCompat.checkOp(AppOpsCompat.getService(context, AppOpsManager.class), op, opPkg);
        } else if (Build.VERSION.SDK_INT >= 29) {
            AppOpsManager appOpsManager = AppOpsApi29.getAppOpsManager(context);
            noteOp = AppOpsApi29.noteOp(appOpsManager, op, Binder.getCallingUid(), opPkg);
            if (noteOp == 0) {
                String packageName = AppOpsApi29.packageOf(context);
                noteOp = AppOpsApi29.noteOp(appOpsManager, op, myUid, packageName);
            }
        } else {
            noteOp = AppOpsCompat.checkOp(AppOpsCompat.getService(context, AppOpsManager.class), op, opPkg);
        }
        return noteOp != 0 ? -2 : 0;
    }

    /**
     * Returns true when every entry under app_webview is gone, including when the directory never
     * existed. An IOException from canonicalization is rethrown unchecked.
     */
    public static boolean deleteWebViewData(Context context) {
        try {
            File dataRoot = new File(context.getApplicationInfo().dataDir).getCanonicalFile();
            File dataDir = new File(dataRoot, "app_webview").getCanonicalFile();
            File dir = dataDir.getParentFile();
            // After symlinks are resolved, the directory must still be a direct child of the data
            // root and still be named app_webview. Otherwise IllegalArgumentException is thrown
            // before anything is deleted.
            if (!Intrinsics.areEqual(dir, dataRoot) || !Intrinsics.areEqual(dataDir.getName(), "app_webview")) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            boolean cleaned = true;
            if (dataDir.exists()) {
                FileTree tree = new FileTree(dataDir);
                FileTreeIterator walk = new FileTreeIterator(tree);
                boolean allDeleted = true;
                while (walk.hasNext()) {
                    File f = (File) walk.next();
                    boolean deleted = f.delete();
                    // A failed delete still counts if the file is already gone. One leftover entry
                    // makes the result false, but the walk continues with the rest.
                    if (!deleted) {
                        deleted = !f.exists();
                    }
                    allDeleted = allDeleted && deleted;
                }
                cleaned = allDeleted;
            }
            // The work-cleanup.pending marker in the no-backup directory is cleared only after a
            // complete cleanup.
            if (cleaned) {
                File marker = new File(context.getNoBackupFilesDir(), "work-cleanup.pending");
                marker.delete();
            }
            return cleaned;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * If openRawResource throws, inputStream is still null and closeQuietly skips it. Otherwise
     * the stream is closed even when copying fails.
     */
    public static boolean copyRawResource(File destFile, Resources resources, int resId) {
        InputStream inputStream = null;
        try {
            inputStream = resources.openRawResource(resId);
            return copyStream(destFile, inputStream);
        } finally {
            closeQuietly(inputStream);
        }
    }

    public static boolean copyStream(File destFile, InputStream inputStream) {
        // Disk writes are allowed only for this copy, and the previous policy is restored in
        // finally after the output is closed. The destination is truncated, not appended to.
        StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();
        FileOutputStream fileOutputStream = null;
        try {
            try {
                fileOutputStream = new FileOutputStream(destFile, false);
                byte[] buffer = new byte[1024];
                while (true) {
                    int readLen = inputStream.read(buffer);
                    if (readLen == -1) {
                        return true;
                    }
                    fileOutputStream.write(buffer, 0, readLen);
                }
            } catch (IOException e) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
                return false;
            }
        } finally {
            closeQuietly(fileOutputStream);
            StrictMode.setThreadPolicy(threadPolicy);
        }
    }

    /**
     * Doubles a 16-byte block in GF(2^128). It shifts the whole big-endian block left by one bit,
     * then XORs the last byte with 0x87 when the input's top bit was set. Any other length throws.
     */
    public static byte[] doubleBlock(byte[] buf) {
        if (buf.length != 16) {
            throw new IllegalArgumentException("value must be a block.");
        }
        byte[] value = new byte[16];
        for (int i = 0; i < 16; i++) {
            // Shifting a byte right sign-extends it, so (b >> 7) & 1 is 1 exactly when b is
            // negative. For example, buf[15] = 0x80 gives value[15] = 0x00 and carries 1 into
            // value[14].
            value[i] = (byte) ((buf[i] << 1) & 254);
            if (i < 15) {
                value[i] = (byte) (value[i] | ((buf[i + 1] >> 7) & 1));
            }
        }
        // (buf[0] >> 7) is -1 or 0, so masking with 135 applies 0x87 only when the top bit is set.
        // For example, buf[0] = 0x80 with the rest zero yields fifteen zero bytes followed by
        // 0x87.
        value[15] = (byte) (value[15] ^ (byte) ((buf[0] >> 7) & 135));
        return value;
    }

    /**
     * containsKey and get run under one lock on KeyManagers.instance, so the name cannot vanish
     * between them. An unknown name raises GeneralSecurityException.
     */
    public static PrimitiveHandle getKeysetHandle(String keyName) throws GeneralSecurityException {
        KeysetHandle handle;
        KeyManagers keyManagers = KeyManagers.instance;
        synchronized (keyManagers) {
            if (!keyManagers.keysets.containsKey(keyName)) {
                throw new GeneralSecurityException("Name " + keyName + " does not exist");
            }
            handle = keyManagers.keysets.get(keyName);
        }
        return new PrimitiveHandle(2, handle);
    }

    /**
     * createNewFile succeeds only for a name not yet taken, so each call gets its own file. For
     * example, pid 1234 and tid 1240 try .font1234-1240-0 through -99. Null means there is no
     * cache directory or all 100 names are taken.
     */
    public static File createTempFontFile(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";
        for (int i = 0; i < 100; i++) {
            File file = new File(cacheDir, prefix + i);
            try {
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException ignored) {
            }
        }
        return null;
    }

    public static MappedByteBuffer mapUriToBuffer(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        // The mapping covers the whole file and stays valid after the descriptor and stream close
        // on exit. A null descriptor or any IOException, such as a missing file, gives null.
        try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r", null)) {
            if (descriptor == null) {
                return null;
            }
            try (FileInputStream fileInputStream = new FileInputStream(descriptor.getFileDescriptor())) {
                FileChannel channel = fileInputStream.getChannel();
                long size = channel.size();
                return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A proto parse failure becomes GeneralSecurityException, with the IOException as its cause.
     */
    public static KeysetHandle parseKeyset(byte[] serialized) throws GeneralSecurityException {
        ProtoMessage protoMessage;
        try {
            protoMessage = ProtoMessage.parseFrom(serialized, ExtensionRegistryLite.getEmptyRegistry());
        } catch (IOException e) {
            throw new GeneralSecurityException("Failed to parse proto", e);
        }
        PrimitiveRegistry primitiveRegistry = PrimitiveRegistry.instance;
        KeyAccess access = KeyCreators.keyAccessOf(protoMessage.getKeyData());
        PrimitiveWrapper primitiveWrapper = new PrimitiveWrapper(protoMessage, access);
        Registry reg = primitiveRegistry.registrySupplier.get();
        // The registry is fetched from its supplier on each call. It is queried for a creator
        // keyed by PrimitiveWrapper.class and the access derived from the key data.
        KeyTypeId representation = new KeyTypeId(PrimitiveWrapper.class, access);
        // Fall back to a plain wrapper when no creator is registered for this key type.
        if (!reg.keyCreatorMap.containsKey(representation)) {
            return new SimpleKeyset(primitiveWrapper);
        }
        return primitiveRegistry.getPrimitive(primitiveWrapper);
    }

    /**
     * A SimpleKeyset serializes its wrapped proto directly. Any other handle is first unwrapped
     * through PrimitiveRegistry.
     */
    public static byte[] serializeKeyset(KeysetHandle keysetHandle) throws GeneralSecurityException {
        if (keysetHandle instanceof SimpleKeyset) {
            SimpleKeyset simpleKeyset = (SimpleKeyset) keysetHandle;
            ProtoMessage keyset = simpleKeyset.wrapped.keyset;
            return keyset.serialize();
        }
        PrimitiveRegistry primitiveRegistry = PrimitiveRegistry.instance;
        PrimitiveWrapper primitiveWrapper = primitiveRegistry.unwrap(keysetHandle);
        ProtoMessage keyset = primitiveWrapper.keyset;
        return keyset.serialize();
    }

    /**
     * Throws any Throwable undeclared, because the cast to T is erased. It never returns; the
     * RuntimeException return type lets callers write throw sneakyThrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
