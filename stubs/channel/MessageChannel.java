package channel;

import F0.n_2;
import U0.i;
import U0.j_2;
import U0.k_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Flutter's MethodChannel (the engine and the Dart side are not part of this app).
 * Calls from the Dart side go to the handler; calls to the Dart side are kept in order.
 */
public final class MessageChannel {
    public final String name;
    public final List<i> sentToDart = new ArrayList<>();
    public j_2 handler;

    public MessageChannel(String name) {
        this.name = name;
    }

    public void setHandler(j_2 handler) {
        this.handler = handler;
    }

    public void invokeMethod(String method, Object arguments, k_2 callback) {
        sentToDart.add(new i(method, arguments));
    }

    /** A call from the Dart side; answers notImplemented when no handler is set, as the engine does. */
    public n_2 call(String method, Object arguments) {
        n_2 reply = new n_2();
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new i(method, arguments), reply);
        }
        return reply;
    }
}
