/*
 * Sends progress.element / total as a fraction to the host's "progress" method unless the session
 * is cancelled. The counter is read when the task runs, so it carries the latest count.
 */
package app.updater;

import kotlin.jvm.internal.Ref;

public final class ProgressNotifier implements Runnable {
    public final ApkUpdater session;
    public final Ref.LongRef progress;
    public final long total;

    public ProgressNotifier(ApkUpdater session, Ref.LongRef progress, long total) {
        this.session = session;
        this.progress = progress;
        this.total = total;
    }

    @Override
    public final void run() {
        if (!session.cancelled) {
            session.host.invokeMethod("progress", (double) progress.element / total, null);
        }
    }
}
