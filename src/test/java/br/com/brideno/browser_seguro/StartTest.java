/*
 * Starts the application and both activities under Robolectric and checks what startup sets up:
 * the application class, a secure window kept out of autofill, and a handler on each named
 * channel. It also follows MainActivity through a new intent and destruction, after which every
 * channel except the image picker has its handler removed.
 */
package br.com.brideno.browser_seguro;

import static org.junit.Assert.*;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import channel.MessageChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app as Android starts it: application, launcher and personal activities, channels. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The channel names MainActivity registers; each is probed with an unknown method.
     */
    static final String[] CHANNELS = {"app/platform", "app/updater", "app/image_picker", "app/credential"};

    @Test
    public void appAndMainActivityStart() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BrowserApplication);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // FLAG_SECURE must be set on the window, which keeps its content out of screenshots and
        // non-secure displays.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
        assertEquals(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS, activity.getWindow().getDecorView().getImportantForAutofill());
        for (String name : CHANNELS) {
            // Every channel has its handler: a method that none knows is answered notImplemented.
            assertTrue(name, activity.channels.get(name).call("none", null).notImplemented);
        }
        // appVersion answers the version name as a string.
        assertEquals("1.0.0", activity.channels.get("app/platform").call("appVersion", null).result);
        Intent next = new Intent("next");
        // newIntent must replace the activity's intent, not just be delivered.
        controller.newIntent(next);
        assertEquals(next, activity.getIntent());
        controller.pause().stop().destroy();
        for (MessageChannel channel : activity.channels.values()) {
            if (!channel.name.equals("app/image_picker")) {
                assertNull(channel.name, channel.handler);
            }
        }
    }

    @Test
    public void personalActivityStarts() {
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        // PersonalActivity registers at least the platform channel, with a handler that answers
        // unknown methods.
        assertTrue(activity.channels.get("app/platform").call("none", null).notImplemented);
    }
}
