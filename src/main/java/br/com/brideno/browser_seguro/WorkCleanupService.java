package br.com.brideno.browser_seguro;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.updater.ProcessWaiter;

public final class WorkCleanupService extends Service {
    public static final int DEFAULT_PID = 0;

    @Override // android.app.Service
    public final IBinder onBind(Intent intent) {
        // Binding is not supported; the service works only through start commands.
        return null;
    }

    @Override // android.app.Service
    public final int onStartCommand(Intent intent, int flags, int startId) {
        int pid;
        if (intent != null) {
            // A missing intent or extra gives a pid of -1.
            pid = intent.getIntExtra("workPid", -1);
        } else {
            pid = -1;
        }
        new Thread(new ProcessWaiter(pid, this, startId)).start();
        // If the process is killed, the service is not restarted until a new start command
        // arrives.
        return START_NOT_STICKY;
    }
}
