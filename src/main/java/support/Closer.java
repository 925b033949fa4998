package support;

public abstract class Closer {
    /**
     * Closes resource. When cause is a failure already under way, a failure to close is added to
     * it as suppressed instead of replacing it; otherwise a failure to close is thrown.
     */
    public static void closeWith(AutoCloseable resource, Throwable cause) throws Exception {
        if (resource == null) {
            return;
        }
        if (cause == null) {
            resource.close();
            return;
        }
        try {
            resource.close();
        } catch (Throwable closeFailure) {
            cause.addSuppressed(closeFailure);
        }
    }
}
