package br.com.brideno.browser_seguro;

import android.app.Application;
import android.os.Build;

import app.updater.CompatUtils;

import io.FileUtils;
import io.flutter.view.PersonalProcessSetup;

import java.io.File;

import kotlin.jvm.internal.Intrinsics;

import text.TextOps;

public final class BrowserApplication extends Application {
    @Override // android.app.Application
    public final void onCreate() {
        String processName;
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 28) {
            processName = Application.getProcessName();
        } else {
            File file = new File("/proc/self/cmdline");
            processName = TextOps.substringBefore(FileUtils.readText(file), '\u0000');
        }
        if (Intrinsics.areEqual(processName, getPackageName()) && new File(getNoBackupFilesDir(), "work-cleanup.pending").exists()) {
            if (!CompatUtils.deleteWebViewData(this)) {
                throw new IllegalStateException("Work profile cleanup is still pending");
            }
        }
        if (Build.VERSION.SDK_INT >= 28) {
            String processName2 = Application.getProcessName();
            Intrinsics.checkNotNullExpressionValue(processName2, "getProcessName(...)");
            if (processName2.endsWith(":personal")) {
                PersonalProcessSetup.run();
            }
        }
    }
}
