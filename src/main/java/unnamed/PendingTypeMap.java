package unnamed;

import java.util.HashMap;

/**
 * Cloud provider chosen ahead of time, keyed by MIME type.
 */
public final class PendingTypeMap extends HashMap<String, CloudFile.CloudProvider> {
}
