// Stand-in for datatransport's Destination: where events go, with backend extras and the encodings CCT accepts.
package unnamed;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public interface Destination {
    Set<Encoding> ENCODINGS = new HashSet<>(Arrays.asList(new Encoding("proto"), new Encoding("json")));

    byte[] getExtras();
}
