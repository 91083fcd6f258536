/*
 * Holds three final values set once at construction: a success flag, a retryable flag and a
 * message, with no setters.
 */
package myq.sdk.common.misc.communication.common;

public class CommandResult {

    private final boolean success;
    private final boolean retryable;
    private final String message;

    public CommandResult(final boolean success, final boolean retryable) {
        this.success = success;
        this.retryable = retryable;
        // Defaults to an empty string rather than null, so getMessage() from this constructor
        // never returns null.
        this.message = "";
    }

    public CommandResult(final boolean success, final boolean retryable, final String message) {
        this.success = success;
        this.retryable = retryable;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isRetryable() {
        return retryable;
    }
}
