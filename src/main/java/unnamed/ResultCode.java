/*
 * Constants for the bridge's result codes, plus getMessage, which turns a code into the short text
 * ResultCodeException uses as its message.
 */
package unnamed;

/**
 * Result codes of the web page bridge: 1 success, 3 bad request, 4 unknown app, 5 failure.
 */
public final class ResultCode {
    public static final int SUCCESS = 1;
    public static final int INVALID_REQUEST = 3;
    public static final int NOT_FOUND = 4;
    public static final int FAILED = 5;

    public static String getMessage(int code) {
        switch (code) {
            case SUCCESS:
                return "Success";
            case INVALID_REQUEST:
                return "Invalid request";
            case NOT_FOUND:
                return "Not found";
            case FAILED:
                return "Failed";
            // Any other value, including 0 and 2, which have no constant, maps to Unknown error
            // instead of throwing.
            default:
                return "Unknown error";
        }
    }
}
