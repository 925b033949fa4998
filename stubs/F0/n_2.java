package F0;

import U0.k_2;

/**
 * Stand-in for the reply that Flutter's engine hands each method call: a k_2 that keeps what it
 * was answered, for whoever plays the Dart side.
 */
public final class n_2 implements k_2 {
    public volatile boolean answered;
    public Object result;
    public String errorCode;
    public String errorMessage;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
        this.result = result;
        answered = true;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        answered = true;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        answered = true;
    }
}
