/*
 * Hosts the app's platform channels and sends activity results and lifecycle events to the channel
 * handlers. configureChannels builds a downloader, an updater, an image picker and a credential
 * prompt, each bound to its own named channel. onActivityResult matches request codes 8043, 7341
 * and 8042 to the picker, the prompt and the downloader, and passes any other code to the
 * superclass. Each handler keeps a pending result or output file that is taken and cleared before
 * it is answered. onDestroy answers or cancels outstanding work, and onResume retries a pending
 * install.
 */
package br.com.brideno.browser_seguro;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Toast;

import U0.k_2;

import app.credential.CredentialPrompt;
import app.picker.ImagePicker;
import app.updater.ApkUpdater;
import app.updater.FileDownloader;

import embedding.HostActivity;

import io.flutter.plugin.editing.DecorViewSetup;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

import tasks.CallbackTask;

public class MainActivity extends HostActivity {
    public CredentialPrompt pendingConfirmation;
    public FileDownloader fileDownloader;
    public ApkUpdater apkInstaller;
    public ImagePicker filePickerChannel;

    @Override // embedding.HostActivity
    protected final void configureChannels() {
        // Each field stays null until configureChannels runs, and every use in this class checks
        // for null first.
        fileDownloader = new FileDownloader(this, channel("app/platform"));
        apkInstaller = new ApkUpdater(this, channel("app/updater"));
        filePickerChannel = new ImagePicker(this, channel("app/image_picker"));
        pendingConfirmation = new CredentialPrompt(this, channel("app/credential"));
    }

    @Override // android.app.Activity
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri data;
        ImagePicker picker = this.filePickerChannel;
        if (picker != null && requestCode == 8043) {
            k_2 result = picker.pendingResult;
            if (result != null) {
                // Cleared before answering, so a repeated result for the same request finds
                // nothing and the caller is answered once.
                picker.pendingResult = null;
                if (intent != null) {
                    data = intent.getData();
                } else {
                    data = null;
                }
                // Cancellation or a missing URI answers null; otherwise the URI is handled on a new
                // thread.
                if (resultCode == RESULT_OK && data != null) {
                    new Thread(new CallbackTask(picker, data, result, 1)).start();
                    return;
                } else {
                    result.success(null);
                    return;
                }
            }
            // A picker result with no pending request is consumed here and is not passed to the
            // superclass.
            return;
        }
        CredentialPrompt confirmation = this.pendingConfirmation;
        if (confirmation != null && requestCode == 7341) {
            k_2 confirmationResult = confirmation.pendingResult;
            // Cleared even when it is already null; the caller gets true only for RESULT_OK, so a
            // cancelled prompt answers false.
            confirmation.pendingResult = null;
            if (confirmationResult != null) {
                confirmationResult.success(Boolean.valueOf(resultCode == RESULT_OK));
                return;
            }
            return;
        }
        FileDownloader fileDownloader = this.fileDownloader;
        if (fileDownloader != null && requestCode == 8042) {
            File file = fileDownloader.outputFile;
            // The output file is taken and cleared; on success the work runs on the downloader's
            // executor, otherwise the file is deleted.
            fileDownloader.outputFile = null;
            if (file != null) {
                if (resultCode == RESULT_OK && intent != null && intent.getData() != null) {
                    fileDownloader.executor.execute(new CallbackTask(fileDownloader, intent, file, 2));
                    return;
                } else {
                    file.delete();
                    return;
                }
            }
            return;
        }
        // Codes that match no handler, or whose handler is still null, fall through to the
        // superclass.
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override // android.app.Activity
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FLAG_SECURE blocks screenshots and display on non-secure screens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        if (Build.VERSION.SDK_INT >= 26) {
            DecorViewSetup.apply(getWindow().getDecorView());
        }
    }

    @Override // android.app.Activity
    public final void onDestroy() {
        CredentialPrompt confirmation = this.pendingConfirmation;
        if (confirmation != null) {
            confirmation.channel.setHandler(null);
            k_2 result = confirmation.pendingResult;
            if (result != null) {
                // A confirmation still waiting when the activity is destroyed is answered with a
                // "closed" error, so the caller still gets a reply.
                result.error("closed", "Confirmation interrupted", null);
            }
            confirmation.pendingResult = null;
        }
        ApkUpdater apkUpdater = this.apkInstaller;
        if (apkUpdater != null) {
            // The cancelled flag is set before shutdownNow, which interrupts the executor's
            // running tasks and drops queued ones.
            apkUpdater.cancelled = true;
            apkUpdater.executor.shutdownNow();
            apkUpdater.host.setHandler(null);
        }
        FileDownloader fileDownloader = this.fileDownloader;
        if (fileDownloader != null) {
            fileDownloader.cancelled = true;
            fileDownloader.generation.incrementAndGet();
            fileDownloader.executor.shutdownNow();
            fileDownloader.host.setHandler(null);
        }
        super.onDestroy();
    }

    @Override // android.app.Activity
    public final void onNewIntent(Intent intent) {
        Intrinsics.checkNotNullParameter(intent, "intent");
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent rather than the one that
        // started the activity.
        setIntent(intent);
    }

    @Override // android.app.Activity
    public final void onResume() {
        super.onResume();
        ApkUpdater apkUpdater = this.apkInstaller;
        if (apkUpdater != null && apkUpdater.installPermissionNeeded) {
            // The flag is cleared first, so each request triggers at most one install attempt. On
            // API 26+ the install runs only if package installs may be requested; a failed install
            // is shown in a toast.
            apkUpdater.installPermissionNeeded = false;
            if (Build.VERSION.SDK_INT >= 26 && !apkUpdater.activity.getPackageManager().canRequestPackageInstalls()) {
                return;
            }
            try {
                apkUpdater.install();
            } catch (Exception e) {
                Toast.makeText(this, "Não foi possível abrir o instalador.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
