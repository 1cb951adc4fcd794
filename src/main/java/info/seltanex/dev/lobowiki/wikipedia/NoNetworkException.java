package info.seltanex.dev.lobowiki.wikipedia;

/**
 * Thrown by HttpFetcher when a request fails with an IOException.
 */
public final class NoNetworkException extends Exception {

    public NoNetworkException() {
        super("NoNetworkException.");
        return;
    }

}
