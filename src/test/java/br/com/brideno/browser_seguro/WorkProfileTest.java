/*
 * Tests removing the work profile: the platform channel call writes a pending marker and starts
 * WorkCleanupService in its own process with the caller's pid; the service waits until that pid
 * has ended, deletes the WebView data folder, removes the marker and stops itself. If the marker
 * is still there when the application starts, onCreate does the same cleanup but refuses a WebView
 * folder that resolves outside the app's data directory. A process named :personal gets its own
 * WebView suffix and may not remove the work profile.
 */
package br.com.brideno.browser_seguro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import F0.n_2;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/** Removing the work profile: the marker, the cleanup service, and the cleanup at app start. */
@RunWith(RobolectricTestRunner.class)
public class WorkProfileTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept in the no-backup folder; its content is the text pending.
     */
    final File marker = new File(app.getNoBackupFilesDir(), "work-cleanup.pending");
    final File webView = new File(app.getApplicationInfo().dataDir, "app_webview");

    void fillWebViewData() throws Exception {
        // A nested cache file plus a top-level file, so only a recursive delete removes the
        // folder.
        new File(webView, "Default/Cache").mkdirs();
        Files.write(new File(webView, "Default/Cache/data_0").toPath(), new byte[]{1});
        Files.write(new File(webView, "variations").toPath(), new byte[]{2});
    }

    @Test
    public void removeWorkProfileMarksAndStartsTheCleanup() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The kill, posted 500 ms later, stays queued.
        n_2 reply = activity.channels.get("app/platform").call("removeWorkProfile", null);
        assertTrue(reply.answered && reply.errorCode == null);
        assertEquals("pending", new String(Files.readAllBytes(marker.toPath())));
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(WorkCleanupService.class.getName(), service.getComponent().getClassName());
        // The service gets the calling process's pid so it can wait for that process to end.
        assertEquals(android.os.Process.myPid(), service.getIntExtra("workPid", 0));
        // The service is declared in a different process from the activity, so it is not ended
        // with the activity's process.
        assertNotEquals(app.getPackageManager().getActivityInfo(activity.getComponentName(), 0).processName,
                app.getPackageManager().getServiceInfo(service.getComponent(), 0).processName);

        // From the personal process the call is refused with profile, and currentProfile reports
        // personal.
        ShadowApplication.setProcessName(app.getPackageName() + ":personal");
        assertEquals("profile", activity.channels.get("app/platform").call("removeWorkProfile", null).errorCode);
        assertEquals("personal", activity.channels.get("app/platform").call("currentProfile", null).result);
    }

    @Test
    public void serviceDeletesWebViewDataOnceTheProcessHasEnded() throws Exception {
        fillWebViewData();
        Files.write(marker.toPath(), "pending".getBytes());
        // Running true and waiting for it yields the pid of a process that has already ended, so
        // the service has nothing to wait for.
        Process ended = new ProcessBuilder("true").start();
        ended.waitFor();
        ServiceController<WorkCleanupService> controller = Robolectric.buildService(WorkCleanupService.class,
                new Intent().putExtra("workPid", (int) ended.pid())).create().startCommand(0, 7);
        // Cleanup runs off the main thread; this polls up to 100 times, 50 ms apart, for stopSelf.
        for (int i = 0; i < 100 && !shadowOf(controller.get()).isStoppedBySelf(); i++) {
            Thread.sleep(50);
        }
        // stopSelf is called with the start id 7 given to startCommand.
        assertEquals(7, shadowOf(controller.get()).getStopSelfId());
        assertFalse(webView.exists());
        assertFalse(marker.exists());
    }

    @Test
    public void appStartFinishesACleanupThatIsStillPending() throws Exception {
        fillWebViewData();
        Files.write(marker.toPath(), "pending".getBytes());
        app.onCreate();
        assertFalse(webView.exists());
        assertFalse(marker.exists());

        // An app_webview that resolves outside the data folder is refused.
        File outside = Files.createTempDirectory("outside").toFile();
        // The first half deleted app_webview, so the link can be created in its place.
        Files.createSymbolicLink(webView.toPath(), outside.toPath());
        Files.write(marker.toPath(), "pending".getBytes());
        // onCreate throws rather than deleting through the link, leaving both the link target and
        // the marker.
        assertThrows(IllegalArgumentException.class, app::onCreate);
        assertTrue(outside.exists() && marker.exists());
    }

    @Test
    public void personalProcessGetsItsOwnWebViewFolder() throws Exception {
        Class<?> factory = Class.forName("android.webkit.WebViewFactory");
        ShadowApplication.setProcessName(app.getPackageName() + ":personal");
        app.onCreate();
        // The framework's WebView factory holds the suffix that application start set in the
        // personal process.
        assertEquals("personal", ReflectionHelpers.callStaticMethod(factory, "getDataDirectorySuffix"));
    }
}
