// Stand-in for OkHttp's Callback in the one-argument form URLFetcher implements.
package unnamed;

import java.io.IOException;

public interface HttpCallback {
    void onResponse(HttpResponse response);

    void onFailure(IOException e);
}
