package embedding;

import android.app.Activity;
import android.os.Bundle;

import channel.MessageChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Flutter's FlutterActivity (the engine is not part of this app): on start it makes
 * the engine's channels available and hands over to the app's configure hook.
 */
public class HostActivity extends Activity {
    public final Map<String, MessageChannel> channels = new HashMap<>();

    /** The engine's channel of this name, created on first use. */
    public final MessageChannel channel(String name) {
        return channels.computeIfAbsent(name, MessageChannel::new);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureChannels();
    }

    /** The app's configure hook, run once the engine has started. */
    protected void configureChannels() {
    }
}
