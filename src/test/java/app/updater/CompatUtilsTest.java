/*
 * Exercises CompatUtils helpers under Robolectric against the runtime application: the permission
 * check with its app-op step, temp font files, stream and raw-resource copying, mapping a file URI
 * into a buffer, and block doubling. Each test drives a helper with platform objects from the
 * shadowed framework and asserts on its return codes or on the files it leaves.
 */
package app.updater;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.net.Uri;
import android.os.Process;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CompatUtilsTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void permissionCheck() {
        String permission = Manifest.permission.ACCESS_FINE_LOCATION;
        // The check answers -1 before the grant, 0 after it, and -2 once the permission's app-op
        // is set to ignored for this uid and package, so a granted permission alone is not enough.
        assertEquals(-1, CompatUtils.checkPermissionCompat(app, permission));
        shadowOf(app).grantPermissions(permission);
        assertEquals(0, CompatUtils.checkPermissionCompat(app, permission));
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.permissionToOp(permission),
                Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(-2, CompatUtils.checkPermissionCompat(app, permission));
    }

    @Test
    public void filesAndStreams() throws Exception {
        File font = CompatUtils.createTempFontFile(app);
        File another = CompatUtils.createTempFontFile(app);
        assertEquals(app.getCacheDir(), font.getParentFile());
        assertNotEquals(font, another);

        // All 3000 zero bytes are copied; a stream whose read throws makes copyStream return false
        // instead of throwing.
        assertTrue(CompatUtils.copyStream(font, new ByteArrayInputStream(new byte[3000])));
        assertEquals(3000, font.length());
        InputStream failing = new InputStream() {
            public int read() throws IOException { throw new IOException("gone"); }
        };
        assertFalse(CompatUtils.copyStream(another, failing));
        // The closer passed here throws IOException on every call, so this line passes only
        // because closeQuietly swallows it.
        CompatUtils.closeQuietly(failing::read);
        assertTrue(CompatUtils.copyRawResource(another, app.getResources(), android.R.raw.loaderror));
        assertTrue(another.length() > 0);

        Files.write(font.toPath(), new byte[]{4, 5, 6});
        // The mapped buffer holds exactly the three bytes written and no more; a content URI with
        // an unknown authority yields null.
        MappedByteBuffer mapped = CompatUtils.mapUriToBuffer(app, Uri.fromFile(font));
        byte[] read = new byte[mapped.remaining()];
        mapped.get(read);
        assertArrayEquals(new byte[]{4, 5, 6}, read);
        assertNull(CompatUtils.mapUriToBuffer(app, Uri.parse("content://nobody/1")));
    }

    @Test
    public void blockDoubling() {
        byte[] block = new byte[16];
        block[0] = (byte) 0x80;
        // Byte 0's top bit shifts out, leaving 0, and is folded back into the last byte as 0x87; a
        // 15-byte block is rejected.
        byte[] doubled = CompatUtils.doubleBlock(block);
        assertEquals((byte) 0x87, doubled[15]);
        assertEquals(0, doubled[0]);
        assertThrows(IllegalArgumentException.class, () -> CompatUtils.doubleBlock(new byte[15]));
    }
}
