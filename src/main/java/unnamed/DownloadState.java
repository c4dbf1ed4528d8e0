/*
 * The states of a download, whose ordinal is the stored and broadcast code; new constants can only
 * be appended after START.
 */
package unnamed;

/**
 * State of a download. The ordinal is what the download list stores in its state column and what
 * the download service broadcasts, so the order is fixed: 0 is the state a new row is inserted
 * with, 1 and 2 are finished, and FAILED is 4.
 */
public enum DownloadState {
    IN_PROGRESS,
    COMPLETE,
    UNKNOWN,
    IN_PROGRESS_TO_CLOUD_STORAGE,
    FAILED,
    START;

    public static DownloadState fromCode(int code) {
        // There is no range check: a code outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return values()[code];
    }
}
