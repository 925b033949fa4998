/*
 * Does blocking I/O and is chosen by kind. Each constructor fixes the meaning of the fields: owner
 * is the picker or the downloader, source is the picked Uri or the save picker's Intent, and extra
 * is the result callback or the temp file. run casts them back according to kind, so a kind that
 * doesn't match its constructor fails with ClassCastException.
 */
package tasks;

import U0.k_2;

import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;

import app.picker.ImagePicker;
import app.updater.FileDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import kotlin.io.ByteStreamsKt;

/**
 * Kind 1 reads a picked image's bytes and answers the picker's call on the UI thread. Kind 2
 * copies a downloaded temp file to the place that the save picker chose.
 */
public final class CallbackTask implements Runnable {
    /**
     * 1 selects the image read; every other value falls through to the copy branch.
     */
    public final int kind;
    public final Object owner;
    public final Object source;
    public final Object extra;

    public CallbackTask(ImagePicker picker, Uri uri, k_2 result, int kind) {
        this.kind = kind;
        this.owner = picker;
        this.source = uri;
        this.extra = result;
    }

    public CallbackTask(FileDownloader downloader, Intent intent, File file, int kind) {
        this.kind = kind;
        this.owner = downloader;
        this.source = intent;
        this.extra = file;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                ImagePicker picker = (ImagePicker) owner;
                k_2 result = (k_2) extra;
                byte[] bytes;
                // openInputStream may return null; try-with-resources skips closing a null
                // resource, and the null is then treated as a failed read.
                try (InputStream input = picker.activity.getContentResolver().openInputStream((Uri) source)) {
                    bytes = input == null ? null : ByteStreamsKt.readBytes(input);
                } catch (Exception e) {
                    // Any read failure becomes null, so the callback is still answered, with the
                    // "image" error below.
                    bytes = null;
                }
                // Copied into an effectively final local so that the lambda can capture it.
                byte[] image = bytes;
                // The callback is answered once and on the UI thread, with either the bytes or the
                // error.
                picker.activity.runOnUiThread(() -> {
                    if (image != null) {
                        result.success(image);
                    } else {
                        result.error("image", "N\u00e3o foi poss\u00edvel ler a imagem.", null);
                    }
                });
                return;
            }
            default: {
                FileDownloader downloader = (FileDownloader) owner;
                File file = (File) extra;
                ContentResolver resolver = downloader.activity.getContentResolver();
                // The temp file is deleted whether or not the copy succeeds.
                try (InputStream input = new FileInputStream(file);
                     OutputStream output = resolver.openOutputStream(((Intent) source).getData())) {
                    // Copies in 65536-byte (64 KiB) chunks into the document named by the Intent's
                    // data Uri; a failure to open or copy is swallowed by the catch.
                    ByteStreamsKt.copyTo(input, output, 65536);
                } catch (Exception ignored) {
                } finally {
                    file.delete();
                }
                return;
            }
        }
    }
}
