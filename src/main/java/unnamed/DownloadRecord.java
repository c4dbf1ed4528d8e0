/*
 * A plain, mutable row of the download list; state holds the enum whose ordinal the table stores.
 */
package unnamed;

/**
 * One row of the download list (DownloadDatabase). message is the path column: the content URI of
 * a direct download, or the URL or error text of a cloud download.
 */
public final class DownloadRecord {
    public long downloadId;
    public String title;
    public String message;
    public String url;
    public long totalSize;
    public long bytesDone;
    public CloudFile.CloudProvider provider;
    public DownloadState state;
    public String mimeType;
}
