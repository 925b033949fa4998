/*
 * Drives MainActivity's image picker and credential channels through a full request, the activity
 * it starts, and the answer delivered to onActivityResult. Each channel keeps at most one request
 * pending: a second call before the result is refused as busy, and the reply object is filled when
 * the matching request code comes back.
 */
package br.com.brideno.browser_seguro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import F0.n_2;

import channel.MessageChannel;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The channels whose answers come back through onActivityResult: image picker and credential. */
@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest {
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();

    @Test
    public void pickImage() throws Exception {
        MessageChannel picker = activity.channels.get("app/image_picker");
        // The reply stays unanswered until a result arrives; the call only starts the document
        // picker for images with request code 8043.
        n_2 reply = picker.call("pickImage", null);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(8043, started.requestCode);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.getAction());
        assertEquals("image/*", started.intent.getType());
        assertEquals("busy", picker.call("pickImage", null).errorCode);

        Uri image = Uri.parse("content://images/1");
        shadowOf(activity.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(new byte[]{7, 8, 9}));
        activity.onActivityResult(8043, Activity.RESULT_OK, new Intent().setData(image));
        // The picked content is read off the main thread and answered through the main looper, so
        // this polls up to 100 times, 20 ms apart, idling the looper each time.
        for (int i = 0; i < 100 && !reply.answered; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertArrayEquals(new byte[]{7, 8, 9}, (byte[]) reply.result);

        n_2 cancelled = picker.call("pickImage", null);
        // A cancelled pick is answered at once, with a null result and no error.
        activity.onActivityResult(8043, Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.answered);
        assertNull(cancelled.result);
    }

    @Test
    public void verifyCredential() {
        MessageChannel credential = activity.channels.get("app/credential");
        // Without a secure lock screen the call fails as not_configured and starts nothing.
        assertEquals("not_configured", credential.call("verify", null).errorCode);
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        n_2 confirmed = credential.call("verify", null);
        assertEquals(7341, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertEquals("busy", credential.call("verify", null).errorCode);
        // RESULT_OK for request code 7341 answers true; a cancel answers false.
        activity.onActivityResult(7341, Activity.RESULT_OK, null);
        assertEquals(true, confirmed.result);
        n_2 refused = credential.call("verify", null);
        activity.onActivityResult(7341, Activity.RESULT_CANCELED, null);
        assertEquals(false, refused.result);

        n_2 interrupted = credential.call("verify", null);
        // Destroying the activity while a verification is pending answers it with closed and
        // detaches the channel's handler.
        controller.pause().stop().destroy();
        assertEquals("closed", interrupted.errorCode);
        assertNull(credential.handler);
    }
}
