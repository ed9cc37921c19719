/*
 * Records an error code and message together with the class and line of the first stack frame of a
 * throwable. One process-wide slot holds the most recent report. AdPlayer.fail overwrites that
 * slot on every failure, so an earlier report is lost when a newer one arrives.
 */
package jp.obnotia.vamp.player;

/**
 * An error with the class and line where it was raised; the last one goes into every report.
 */
public class VAMPPlayerReport {
    /**
     * Process-wide and shared by every AdPlayer. It is read and written only through the
     * synchronized static accessors, which lock the class, so a worker thread and the main thread
     * see whole reports.
     */
    private static VAMPPlayerReport lastError;

    private final String className;
    private final int line;
    private final String message;
    private final VAMPPlayerError errorCode;

    /** Class and line come from the throwable's first stack frame. */
    public VAMPPlayerReport(Throwable throwable, VAMPPlayerError errorCode, String message) {
        // A null throwable, or one with an empty trace, gives no frame. The class name is then
        // empty and the line is 0. Otherwise only frame 0 is kept: the method where the Throwable
        // was constructed.
        StackTraceElement[] stack = throwable != null ? throwable.getStackTrace() : new StackTraceElement[0];
        this.className = stack.length > 0 ? stack[0].getClassName() : "";
        this.line = stack.length > 0 ? stack[0].getLineNumber() : 0;
        this.message = message;
        this.errorCode = errorCode;
    }

    public static synchronized void setLastError(VAMPPlayerReport report) {
        lastError = report;
    }

    public static synchronized VAMPPlayerReport getLastError() {
        return lastError;
    }

    public String getClassName() {
        return className;
    }

    public int getLine() {
        return line;
    }

    public String getMessage() {
        return message;
    }

    public VAMPPlayerError getErrorCode() {
        return errorCode;
    }
}
