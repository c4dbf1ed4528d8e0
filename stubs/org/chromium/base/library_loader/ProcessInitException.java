// Stand-in for Chromium's ProcessInitException: library loading failed.
package org.chromium.base.library_loader;

public class ProcessInitException extends Exception {
    public ProcessInitException(String message) {
        super(message);
    }
}
