// Stand-in for Chromium's UserData: an object attached to a host, told when the host goes away.
package org.chromium.base;

public interface UserData {
    void destroy();
}
