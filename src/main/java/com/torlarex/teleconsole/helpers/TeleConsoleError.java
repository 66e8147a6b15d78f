/*
 * An error reported by the server or by the transport. getErrorMessage is the short text,
 * getFullErrorMessage adds the details. The known server errors are the fixed objects in
 * ServerError, so callers match them by identity.
 */
package com.torlarex.teleconsole.helpers;

public class TeleConsoleError {
    private final String errorMessage;
    private final String details;

    public TeleConsoleError(String errorMessage) {
        this(errorMessage, null);
    }

    public TeleConsoleError(String errorMessage, String details) {
        this.errorMessage = errorMessage;
        this.details = details;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFullErrorMessage() {
        return details == null || details.isEmpty() ? errorMessage : errorMessage + ": " + details;
    }

    @Override
    public String toString() {
        return getFullErrorMessage();
    }

    public static final class ServerError {
        public static final TeleConsoleError LOGIN_ERROR = new TeleConsoleError("Login error", "user name or password was refused");
        public static final TeleConsoleError BLOCKED_ERROR = new TeleConsoleError("Blocked", "too many attempts from this address");
        public static final TeleConsoleError NO_PHONES_ERROR = new TeleConsoleError("No phones", "the account has no phone assigned");
        public static final TeleConsoleError DISABLED_USER_ERROR = new TeleConsoleError("Disabled user", "the account is disabled");

        private ServerError() {
        }
    }
}
