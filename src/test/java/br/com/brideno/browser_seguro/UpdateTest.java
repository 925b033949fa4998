/*
 * Covers the updater channel end to end against the HTTPS fixture: info, a download that is
 * checked on the apk installer's executor before it is kept in the cache, and install, which first
 * sends the user to the unknown-sources setting and on resume opens the system installer through a
 * content URI. Refusals for a wrong hash, size, version, host or signer must leave the updates
 * cache folder empty. Two shadows let the framework's apk signature code run: one feeds file bytes
 * to the digester from a heap buffer, the other restores the real SigningInfo.
 */
package br.com.brideno.browser_seguro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.provider.Settings;

import F0.n_2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The app update: info, a checked HTTPS download, the installer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UpdateTest.ShadowMappedApk.class, UpdateTest.RealSigningInfo.class})
public class UpdateTest extends HttpsFixture {
    static final String URL = "https://updates.example/downloads/browser-seguro/update.apk";
    // The fixture apk and its lowercase hex SHA-256, recomputed in every test as the expected
    // hash.
    byte[] apk;
    String sha256;

    @Before
    public void start() throws Exception {
        apk = Files.readAllBytes(new File("target/fixtures/update.apk").toPath());
        sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(apk));
        // Registered as a path prefix, so any file under downloads is answered with the apk bytes.
        serve("/downloads/", 200, apk);
        // The installed app's signer is the fixture keystore's certificate; the signer-refusal
        // case swaps it for a one-byte blob.
        installedSigner(keys.getCertificate("fixture").getEncoded());
    }

    void installedSigner(byte[] certificate) {
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signingInfo =
                new SigningInfo(3, List.of(new Signature(certificate)), List.of(), null);
    }

    n_2 call(String method, Object arguments) {
        return activity.channels.get("app/updater").call(method, arguments);
    }

    n_2 download(String url, int bytes, int versionCode, String hash) {
        // minSdk is always 24 here; the other checked fields come from the caller.
        return call("download", Map.of("url", url, "bytes", bytes, "versionCode", versionCode, "minSdk", 24, "sha256", hash));
    }

    @Test
    public void updateIsCheckedAndInstalled() throws Exception {
        // The installed version is 1, so versionCode 2 counts as newer and 1 is refused later.
        assertEquals(Map.of("versionCode", 1L, "versionName", "1.0.0", "sdk", 35), call("info", null).result);
        n_2 reply = download(URL, apk.length, 2, sha256);
        // The download and its checks finish on the installer executor; settle also runs the
        // progress messages posted to the main looper.
        settle(activity.apkInstaller.executor);
        List<U0.i> sent = activity.channels.get("app/updater").sentToDart;
        // Packs three checks into one list: the reply succeeded, the first sent message's a is
        // progress, and the last one's b is 1.0.
        assertEquals(List.of(true, "progress", 1.0), List.of(reply.answered && reply.errorCode == null,
                sent.get(0).a, sent.get(sent.size() - 1).b));
        // Installs not allowed yet: the settings open; the resume once allowed installs.
        assertEquals("permission", call("install", null).result);
        assertEquals(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:br.com.brideno.browser_seguro"))
                .toUri(0), shadowOf(activity).getNextStartedActivity().toUri(0));
        // With installs allowed, the resume after returning from settings starts the installer
        // itself.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        controller.pause().resume();
        Intent installer = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(
                "content://br.com.brideno.browser_seguro.updates/updates/update.apk"), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        assertEquals(installer.toUri(0), shadowOf(activity).getNextStartedActivity().toUri(0));
        // The installer reads the same bytes that were downloaded, through the app's content
        // provider.
        try (InputStream in = activity.getContentResolver().openInputStream(installer.getData())) {
            assertArrayEquals(apk, in.readAllBytes());
        }
        assertEquals("installer", call("install", null).result);
        // With the file gone and the permission flag forced, the next resume fails to open the
        // installer and shows a toast instead.
        new File(activity.getCacheDir(), "updates/update.apk").delete();
        activity.apkInstaller.installPermissionNeeded = true;
        controller.pause().resume();
        assertEquals("Não foi possível abrir o instalador.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    void assertRefused(n_2 reply) throws Exception {
        settle(activity.apkInstaller.executor);
        assertEquals("download", reply.errorCode);
        // Every refusal must delete its partial file, so the updates folder ends empty.
        assertEquals(0, new File(activity.getCacheDir(), "updates").list().length);
    }

    @Test
    public void refusedUpdatesLeaveNoFile() throws Exception {
        // Wrong hash (a second download meanwhile is busy), size, version, host, signer.
        CompletableFuture<Void> gate = new CompletableFuture<>();
        // Blocks the installer executor so the first download stays queued, and the second is
        // refused as busy before the first even runs.
        activity.apkInstaller.executor.execute(gate::join);
        // 64 zeros do not match the apk's digest, so this download is refused on its hash once the
        // gate opens.
        n_2 first = download(URL, apk.length, 2, "0".repeat(64));
        assertEquals("busy", download(URL, apk.length, 2, sha256).errorCode);
        gate.complete(null);
        assertRefused(first);
        // Then one byte too many, a version no newer than the installed one, another host, and a
        // signer that differs from the installed one.
        assertRefused(download(URL, apk.length + 1, 2, sha256));
        assertRefused(download(URL, apk.length, 1, sha256));
        assertRefused(download(URL.replace("updates.", "downloads."), apk.length, 2, sha256));
        installedSigner(new byte[] {1});
        assertRefused(download(URL, apk.length, 2, sha256));
    }

    /** Reads through a FileChannel where the framework maps the apk into an Android-only buffer. */
    @Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
    public static class ShadowMappedApk {
        @RealObject Object source;

        @Implementation
        protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset, int size)
                throws Exception {
            // Reads up to size bytes from the real object's descriptor at its base position plus
            // offset, then flips so the digester consumes exactly the bytes read.
            ByteBuffer bytes = ByteBuffer.allocate(size);
            new FileInputStream((FileDescriptor) getField(source, "mFd")).getChannel().read(bytes, (long) getField(source, "mFilePosition") + offset);
            callInstanceMethod(digester, "consume", ClassParameter.from(ByteBuffer.class, bytes.flip()));
        }
    }

    /** The real SigningInfo: Robolectric's shadow hides a parsed apk's signers. */
    @Implements(SigningInfo.class)
    public static class RealSigningInfo {
    }
}
