/*
 * finishedDownloads only grows, one per onDownloadFinished call, and is never reset here. resolve
 * ignores all three of its arguments.
 */
package unnamed;

/**
 * Client-side download state: counts the downloads that finished, and resolves a cloud download's
 * URL for the given mode and credential. No rewrite is known on the Java side, so resolve answers
 * "" and callers keep the original URL, as they do for every empty answer.
 */
public final class StateHelper {
    public int finishedDownloads;

    public final void onDownloadFinished() {
        finishedDownloads++;
    }

    public final String resolve(int mode, String credential, String url) {
        return "";
    }
}
