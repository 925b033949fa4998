package app.updater;

import lang.ProgressInfo;

public final class ProgressNotifier extends Object implements Runnable {
    public final TransferSession session;
    public final ProgressInfo progress;
    public final long total;

    public ProgressNotifier(TransferSession session, ProgressInfo progress, long total) {
        super();
        this.session = session;
        this.progress = progress;
        this.total = total;
    }

    @Override
    public final void run() {
        if (!session.closed) {
            // Sends a fraction of the total: 512 of 2048 bytes gives 0.25. Nothing is sent once
            // the session is closed.
            session.channel.invokeMethod("progress", (double) progress.transferred / total, null);
        }
    }
}
