// Stand-in for OkHttp's Headers in the shapes the tree uses: names and values alternating (URLFetcher) and the values alone (StringIterator); wraps the served okhttp3.Headers.
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;

public final class HeaderList {
    public final Headers okHeaders;
    public final String[] namesAndValues;
    public final List<String> values;

    public HeaderList(Headers okHeaders) {
        this.okHeaders = okHeaders;
        this.namesAndValues = new String[okHeaders.size() * 2];
        ArrayList<String> valueList = new ArrayList<>();
        for (int i = 0; i < okHeaders.size(); i++) {
            namesAndValues[2 * i] = okHeaders.name(i);
            namesAndValues[2 * i + 1] = okHeaders.value(i);
            valueList.add(okHeaders.value(i));
        }
        this.values = Collections.unmodifiableList(valueList);
    }

    public String name(int index) {
        return namesAndValues[index * 2];
    }

    public String value(int index) {
        return namesAndValues[index * 2 + 1];
    }

    // A header name is non-empty printable ASCII without spaces.
    public static void checkName(String name) {
        if (name == null) {
            throw new NullPointerException("name == null");
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException("name is empty");
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c <= '\u0020' || c >= '\u007f') {
                // The char code prints in decimal here, where OkHttp prints it in hex.
                throw new IllegalArgumentException("Unexpected char " + (int) c + " at " + i + " in header name: " + name);
            }
        }
    }

    // A header value is printable ASCII or tab.
    public static void checkValue(String value, String name) {
        if (value == null) {
            throw new NullPointerException("value for name " + name + " == null");
        }
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if ((c <= '\u001f' && c != '\t') || c >= '\u007f') {
                throw new IllegalArgumentException("Unexpected char " + (int) c + " at " + i + " in " + name + " value: " + value);
            }
        }
    }

    public static final class Builder {
        public final Headers.Builder okBuilder = new Headers.Builder();

        public Builder add(String name, String value) {
            okBuilder.add(name, value);
            return this;
        }

        public HeaderList build() {
            return new HeaderList(okBuilder.build());
        }
    }
}
