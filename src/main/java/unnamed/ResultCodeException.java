/*
 * A checked exception that keeps the numeric code; its message text comes from
 * ResultCode.getMessage.
 */
package unnamed;

/**
 * A bridge request that failed with the given result code.
 */
public final class ResultCodeException extends Exception {
    public final int code;

    public ResultCodeException(int code) {
        super(ResultCode.getMessage(code));
        this.code = code;
    }
}
