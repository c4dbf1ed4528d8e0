package unnamed;

public final class CloudFile {

    public CloudProvider provider;

    public String localPath;

    public final String mimeType;

    public int state;

    public final long size;

    public final String modified;

    public final String url;

    public final String id;

    public final String title;

    public final boolean isFolder;

    public final int kind;

    public String path;

    /**
     * Each provider has a display name; UNKNOWN shows "?".
     */
    public enum CloudProvider {
        UNKNOWN("?"),
        DROPBOX("Dropbox"),
        GOOGLE_DRIVE("Google Drive"),
        ONEDRIVE("OneDrive");


        public final String displayName;

        CloudProvider(String displayName) {
            this.displayName = displayName;
        }
    }

    /**
     * New files always start with provider UNKNOWN and state 1.
     */
    public CloudFile(String id, String name, String url, String title, String path, String localPath, String mimeType, long size, String modified, int kind, boolean isFolder) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.path = path;
        this.localPath = localPath;
        this.mimeType = mimeType;
        this.size = size;
        this.modified = modified;
        this.kind = kind;
        this.isFolder = isFolder;
        this.provider = CloudProvider.UNKNOWN;
        this.state = 1;
    }

    /**
     * Copies every field, including the mutable provider, state, path and localPath, so later
     * changes to either object leave the other alone.
     */
    public CloudFile(CloudFile cloudFile) {
        // Throws NullPointerException on a null source before any field is copied.
        cloudFile.getClass();
        this.id = cloudFile.id;
        this.url = cloudFile.url;
        this.title = cloudFile.title;
        this.path = cloudFile.path;
        this.localPath = cloudFile.localPath;
        this.mimeType = cloudFile.mimeType;
        this.size = cloudFile.size;
        this.modified = cloudFile.modified;
        this.kind = cloudFile.kind;
        this.isFolder = cloudFile.isFolder;
        this.provider = cloudFile.provider;
        this.state = cloudFile.state;
    }

    @Override
    public final String toString() {
        return "id=" + this.id + ", url=" + this.url;
    }
}
