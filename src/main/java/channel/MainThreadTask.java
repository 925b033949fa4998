/*
 * A Runnable that carries a result callback and, when run, answers it with an error, so whoever
 * waits on that result learns that the download failed.
 */
package channel;

import U0.k_2;

import app.updater.FileDownloader;

/**
 * Posted on the UI thread; kind 3 answers a download that failed.
 */
public final class MainThreadTask implements Runnable {
    public final FileDownloader controller;
    public final int kind;
    public final k_2 result;

    public MainThreadTask(FileDownloader controller, int kind, k_2 result) {
        this.controller = controller;
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        // Reports under error code "download" with a message for the user and null details.
        result.error("download", "N\u00e3o foi poss\u00edvel baixar o arquivo.", null);
    }
}
