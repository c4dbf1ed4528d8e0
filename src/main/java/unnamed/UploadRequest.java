/*
 * Plain holder: page and accepted types are fixed at construction, while active starts false and
 * label null until callers set them.
 */
package unnamed;

import com.fenvoro.lemonade.PuffinPage;

/**
 * A page's file upload request: the page and the file types it accepts; the active flag and label
 * stay mutable.
 */
public final class UploadRequest {

    public final PuffinPage page;

    public final String acceptType;

    public boolean active;

    public String label;

    public UploadRequest(PuffinPage puffinPage, String acceptType) {
        this.page = puffinPage;
        this.acceptType = acceptType;
    }
}
