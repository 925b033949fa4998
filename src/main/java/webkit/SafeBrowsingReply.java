package webkit;

/**
 * The answer to a safe-browsing hit, whichever side (framework or WebView package) carries it.
 */
public abstract class SafeBrowsingReply {
    public abstract void showInterstitial(boolean allowReporting);
}
