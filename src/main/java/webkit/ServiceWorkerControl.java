package webkit;

/**
 * Controls service workers, whichever side (framework or WebView package) carries them.
 */
public abstract class ServiceWorkerControl {
}
