/*
 * Holds the details needed to fetch one file: url, referrer and cookie, plus its id, title, MIME
 * type, size, flags and shared flag. A new instance starts with provider UNKNOWN and state 1.
 * Provider, state, title and mimeType can change later, while every other field is fixed at
 * construction. toString shows only the id and the url.
 */
package unnamed;

public final class CloudFile {

    public CloudProvider provider;

    public final String referrer;

    public String mimeType;

    public int state;

    public final long size;

    public final String fileId;

    public final String url;

    public final String cookie;

    public String title;

    public final boolean shared;

    public final int flags;

    /**
     * Hosting service with a display label; UNKNOWN shows as a question mark.
     */
    public enum CloudProvider {
        UNKNOWN("?"),
        DROPBOX("Dropbox"),
        GOOGLE_DRIVE("Google Drive"),
        ONEDRIVE("OneDrive");


        public final String label;

        CloudProvider(String displayName) {
            this.label = displayName;
        }
    }

    public CloudFile(String url, String pageId, String mimeType, String title, String userAgent, String referrer, String cookie, long size, String fileId, int flags, boolean shared) {
        this.url = url;
        this.title = title;
        this.referrer = referrer;
        this.cookie = cookie;
        this.mimeType = mimeType;
        this.size = size;
        this.fileId = fileId;
        this.flags = flags;
        this.shared = shared;
        this.provider = CloudProvider.UNKNOWN;
        this.state = 1;
    }

    /**
     * Copies every field, including the mutable provider, state, title and mimeType, so later
     * changes to either object leave the other alone.
     */
    public CloudFile(CloudFile cloudFile) {
        // A null source fails here with NullPointerException before any field is read.
        cloudFile.getClass();
        this.url = cloudFile.url;
        this.title = cloudFile.title;
        this.referrer = cloudFile.referrer;
        this.cookie = cloudFile.cookie;
        this.mimeType = cloudFile.mimeType;
        this.size = cloudFile.size;
        this.fileId = cloudFile.fileId;
        this.flags = cloudFile.flags;
        this.shared = cloudFile.shared;
        this.provider = cloudFile.provider;
        this.state = cloudFile.state;
    }

    @Override
    public final String toString() {
        // Cookie, referrer and title are left out of the string form.
        return "id=" + this.fileId + ", url=" + this.url;
    }
}
