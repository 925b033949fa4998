/*
 * Runs one of two steps of a browser download, chosen by mode. Mode 0 validates the request and
 * downloads into a temporary cache file through FileDownloader.download, then posts a mode-1 task
 * to the UI thread. Mode 1 opens a save-document picker for that file, or deletes the file when
 * the request is stale. Both steps report to the same k_2 result, and generation ties each task to
 * the request that created it.
 */
package app.updater;

import U0.k_2;

import channel.MainThreadTask;

import android.content.Intent;

import java.io.File;
import java.io.Serializable;
import java.util.Map;
import java.util.UUID;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class DownloadTask implements Runnable {
    /**
     * Mode 0 selects the download step and 1 the picker step. In mode 0, payload and extra hold
     * the argument map and user agent; in mode 1, they hold the file and the title/type pair.
     */
    public final int mode;
    public final Object payload;
    public final FileDownloader controller;
    public final int generation;
    public final Serializable extra;
    public final k_2 result;

    public DownloadTask(Map arguments, FileDownloader controller, int generation, String userAgent, k_2 result) {
        mode = 0;
        this.payload = arguments;
        this.controller = controller;
        this.generation = generation;
        this.extra = userAgent;
        this.result = result;
    }

    public DownloadTask(FileDownloader controller, int generation, File file, k_2 result, Pair info) {
        mode = 1;
        this.controller = controller;
        this.generation = generation;
        this.payload = file;
        this.result = result;
        this.extra = info;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                // Background download into a temporary cache file.
                Map arguments = (Map) payload;
                String userAgent = (String) extra;
                File file = null;
                try {
                    try {
                        Object urlValue = arguments.get("url");
                        String url = urlValue instanceof String ? (String) urlValue : null;
                        if (url == null) {
                            throw new IllegalStateException("url");
                        }
                        Object policyValue = arguments.get("policy");
                        Map policy = policyValue instanceof Map ? (Map) policyValue : null;
                        if (policy == null) {
                            throw new IllegalStateException("policy");
                        }
                        // The download proceeds only when blockDownloads is exactly Boolean.FALSE.
                        // A missing, null or true value fails just like a missing url or policy.
                        if (!Intrinsics.areEqual(policy.get("blockDownloads"), Boolean.FALSE)) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        File directory = new File(controller.activity.getCacheDir(), "browser-downloads");
                        directory.mkdirs();
                        // A random UUID name keeps concurrent downloads from sharing one temporary
                        // file.
                        file = new File(directory, UUID.randomUUID().toString() + ".tmp");
                        Intrinsics.checkNotNull(userAgent);
                        Pair info = controller.download(url, policy, file, generation, userAgent);
                        controller.activity.runOnUiThread(new DownloadTask(controller, generation, file, result, info));
                    } catch (Exception e) {
                        // Every validation failure and download exception lands here. Any partial
                        // file is removed, and a MainThreadTask with code 3 reports on the UI
                        // thread.
                        if (file != null) {
                            file.delete();
                        }
                        controller.activity.runOnUiThread(new MainThreadTask(controller, 3, result));
                    }
                } finally {
                    // downloading is cleared on every path, success or failure.
                    controller.downloading = false;
                }
                return;
            }
            default: {
                // On the UI thread: let the user pick where to save the downloaded file.
                File file = (File) payload;
                Pair info = (Pair) extra;
                // The result is stale if the user canceled or a newer request advanced
                // generation. A stale file is deleted instead of being offered.
                if (!controller.cancelled && generation == controller.generation.get()) {
                    try {
                        // outputFile is set before launching and cleared again if launching
                        // throws. Success is reported once the picker starts, before the user
                        // picks a location. The pair supplies the suggested title (first) and the
                        // MIME type (second).
                        controller.outputFile = file;
                        controller.activity.startActivityForResult(new Intent(Intent.ACTION_CREATE_DOCUMENT)
                                .addCategory(Intent.CATEGORY_OPENABLE).setType((String) info.getSecond())
                                .putExtra(Intent.EXTRA_TITLE, (String) info.getFirst()), 8042);
                        result.success(null);
                    } catch (Exception e) {
                        controller.outputFile = null;
                        file.delete();
                        result.error("save", "N\u00e3o foi poss\u00edvel abrir o seletor de arquivos.", null);
                    }
                } else {
                    file.delete();
                    result.error("canceled", "Download cancelado.", null);
                }
                return;
            }
        }
    }
}
