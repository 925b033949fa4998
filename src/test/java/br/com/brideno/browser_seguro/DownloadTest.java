/*
 * Runs the platform channel's download method against the HTTPS fixture: the file is fetched on
 * the file downloader's executor into a cache folder, a save picker is started on the UI thread,
 * and the picked document receives the bytes before the temp file is deleted. The policy map
 * decides which hosts may download, and refused, cancelled or dismissed downloads must leave the
 * cache folder empty. Tests wait on the executor and then idle the main looper, because the fetch
 * and the picker start run on different threads.
 */
package br.com.brideno.browser_seguro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import F0.n_2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Downloads on the platform channel: fetched over HTTPS, then saved where the save picker says. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends HttpsFixture {
    static final String FILE = "https://downloads.example/file";
    /**
     * Downloads enabled, with an allowed and a denied host list; the denied host is the target of
     * the refusal cases.
     */
    static final Map<String, Object> POLICY = Map.of("blockDownloads", false, "allowed", List.of("example"),
            "denied", List.of("updates.example"), "corporate", true);
    File temp;

    @Before
    public void start() {
        // The content type carries a parameter and the disposition a quoted filename, so the
        // picker intent shows both are parsed: plain application/pdf and title a.pdf.
        serve("/file", 200, new byte[] {7}, "Content-Type", "application/pdf; q=1",
                "Content-Disposition", "attachment; filename=\"a.pdf\"");
        // An empty-bodied redirect to the denied host, showing that redirect targets are checked
        // against the policy too.
        serve("/away", 302, new byte[0], "Location", "https://updates.example/file");
        temp = new File(activity.getCacheDir(), "browser-downloads");
    }

    n_2 download(String url, Map<String, Object> policy) throws Exception {
        n_2 reply = activity.channels.get("app/platform").call("download", Map.of("url", url, "policy", policy));
        // Waits only for the executor, so the fetch is done but anything it posted to the main
        // looper, such as the picker start, has not run yet.
        activity.fileDownloader.executor.submit(() -> { }).get();
        return reply;
    }

    IntentForResult picker() throws Exception {
        download(FILE, POLICY);
        settle(activity.fileDownloader.executor);
        // Exactly one file sits in the temp folder while the picker is open.
        assertEquals(1, temp.list().length);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void downloadIsSavedWherePicked() throws Exception {
        IntentForResult picker = picker();
        assertEquals(8042, picker.requestCode);
        assertEquals(new Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("application/pdf")
                .putExtra(Intent.EXTRA_TITLE, "a.pdf").toUri(0), picker.intent.toUri(0));
        Uri uri = Uri.parse("content://documents/a.pdf");
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(uri, saved);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        settle(activity.fileDownloader.executor);
        assertArrayEquals(new byte[] {7}, saved.toByteArray());
        // After the copy into the picked document the temp file is gone.
        assertEquals(0, temp.list().length);
    }

    @Test
    public void refusedDownloadsLeaveNoFile() throws Exception {
        Map<String, Object> unset = new HashMap<>(POLICY);
        unset.remove("blockDownloads");
        // Denied host, no blockDownloads, redirect to a denied host; cancelDownloads drops a finished one.
        n_2[] refused = {download("https://updates.example/file", POLICY), download(FILE, unset),
            download("https://downloads.example/away", POLICY)};
        n_2 finished = download(FILE, POLICY);
        // Only the finished download is on disk: the three refusals wrote nothing, and its picker
        // has not started because the main looper was not idled.
        assertEquals(1, temp.list().length);
        activity.channels.get("app/platform").call("cancelDownloads", null);
        settle(activity.fileDownloader.executor);
        for (n_2 reply : refused) {
            assertEquals("download", reply.errorCode);
        }
        assertEquals("canceled", finished.errorCode);
        assertEquals(0, temp.list().length);
        // One waiting on the picker refuses another; dismissing the picker deletes the file.
        IntentForResult picker = picker();
        // While a picker is pending, a new download is refused as busy.
        assertEquals("busy", download(FILE, POLICY).errorCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertEquals(0, temp.list().length);
    }
}
