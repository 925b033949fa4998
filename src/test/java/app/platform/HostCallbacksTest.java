/*
 * Robolectric tests that build ChannelHandler directly with a number and a target, then call its
 * host-facing methods: w with a JSON reply, b with a view, and commitContent with IME content.
 * Each check looks only at what reaches the target that was supplied or at the returned flag.
 */
package app.platform;

import static org.junit.Assert.*;

import android.content.ClipDescription;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.inputmethod.InputContentInfoCompat;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the host calls on ChannelHandler: key event replies, the view test, IME content. */
@RunWith(RobolectricTestRunner.class)
public class HostCallbacksTest {
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keyEventReply() throws Exception {
        List<Boolean> told = new ArrayList<>();
        // Nested so that each reply sent to the outer handler ends up as one boolean in told.
        ChannelHandler reply = new ChannelHandler(0, new ChannelHandler(0, (J0.y_2) told::add));
        reply.w(new JSONObject("{\"handled\":true}"));
        reply.w(null);
        reply.w(new JSONObject("{\"handled\":\"maybe\"}"));
        // Only a boolean true under "handled" counts: a null reply and the string "maybe" both
        // give false, and each reply adds exactly one entry.
        assertEquals(List.of(true, false, false), told);
    }

    @Test
    public void viewTypeTest() {
        // A TextView passes because it is an instance of View, the class in the array; an empty
        // array matches nothing.
        assertTrue(new ChannelHandler(0, new Class[]{View.class}).b(new TextView(context)));
        assertFalse(new ChannelHandler(0, new Class[0]).b(new TextView(context)));
    }

    @Test
    public void commitContent() {
        InputContentInfoCompat content = new InputContentInfoCompat(Uri.parse("content://images/1"),
                new ClipDescription("image", new String[]{"image/png"}), null);
        List<android.view.ContentInfo> received = new ArrayList<>();
        View taking = new View(context);
        taking.setOnReceiveContentListener(new String[]{"image/*"}, (view, payload) -> {
            received.add(payload);
            return null;
        });
        assertTrue(new ChannelHandler(0, taking).commitContent(content, 1, null));
        // The payload's extras carry the InputContentInfo under the androidx key, so a receiver
        // can reach the content Uri.
        assertNotNull(received.get(0).getExtras().getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        // A plain View has no receive listener, so the same content is refused.
        assertFalse(new ChannelHandler(0, new View(context)).commitContent(content, 0, null));
    }
}
