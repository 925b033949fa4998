/*
 * Waits for the process with the given pid to exit by polling /proc/<pid>. Once it is gone,
 * deletes the WebView data through CompatUtils.deleteWebViewData. The service is always stopped
 * for startId, even on interruption.
 */
package app.updater;

import br.com.brideno.browser_seguro.WorkCleanupService;

import java.io.File;

public final class ProcessWaiter implements Runnable {
    public final int pid;
    public final WorkCleanupService service;
    public final int startId;

    public ProcessWaiter(int pid, WorkCleanupService service, int startId) {
        this.pid = pid;
        this.service = service;
        this.startId = startId;
    }

    @Override
    public final void run() {
        int attempt = 0;
        try {
            // Wait while the process is still alive, then clean up once it is gone.
            while (attempt < 100) {
                if (pid > 0 && new File("/proc/" + pid).exists()) {
                    Thread.sleep(100L);
                }
                attempt++;
            }
            if (pid > 0 && !new File("/proc/" + pid).exists()) {
                CompatUtils.deleteWebViewData(service);
            }
        } catch (InterruptedException e) {
            throw sneakyThrow(e);
        } finally {
            service.stopSelf(startId);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
