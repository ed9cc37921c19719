/*
 * Prints log lines to standard output or standard error, filtered by LogConfig.logLevel: a message
 * is printed only when its level is at most that setting. The public methods fix a level and tag
 * (error 2, warn and notice 3, trace 5). The with-class and with-object helpers prefix the simple
 * class name and method as "[Name::method]", then logMessage applies the printf-style arguments
 * and picks the stream.
 */
package jp.co.cyberagent.util;

public class Logger2 {

    protected static void logWithClass(int level, String tag, Class<?> classname, String method, String str, Object... args) {
        if (level > LogConfig.logLevel) return;
        logMessage(level, tag, String.format("[%s::%s] %s", classname.getSimpleName(), method, str), args);
    }
    protected static void logWithObject(int level, String tag, Object object, String method, String str, Object... args) {
        if (level > LogConfig.logLevel) return;
        logMessage(level, tag, String.format("[%s::%s] %s", object.getClass().getSimpleName(), method, str), args);
    }

    protected static void logMessage(int level, String tag, String str, Object... args) {
        if (level > LogConfig.logLevel) return;
        String message = null;
        try {
            // If the arguments don't fit the format string, the exception is caught and the
            // unformatted text is printed instead.
            message = String.format("[%s] %s\n", tag, String.format(str, args));
        } catch(Exception ignore) {
            message = String.format("[%s] %s\n", tag, str);
        }
	    // Levels 4 and above go to standard output; error, warn and notice (levels 2 and 3) go to
	    // standard error.
	    if (level > 3) System.out.print(message);
        else System.err.print(message);
    }

    public static void error(Object object, String method, String str, Object... args) {
        logWithObject(2, "error", object, method, str, args);
    }
    public static void errorClass(Class<?> classname, String method, String str, Object... args) {
        logWithClass(2, "error", classname, method, str, args);
    }


    public static void warn(Object object, String method, String str, Object... args) {
        logWithObject(3, "warn", object, method, str, args);
    }

    public static void notice(Object object, String method, String str, Object... args) {
        logWithObject(3, "notice", object, method, str, args);
    }

    public static void trace(String message) {
        // One null argument is passed, so a message with a single %s prints "null" in its place; a
        // message with no specifiers ignores it.
        logMessage(5, "trace", message, new Object[]{null});
    }
    public static void traceObject(Object object, String method, String str, Object... args) {
        logWithObject(5, "trace", object, method, str, args);
    }
    public static void traceClass(Class<?> classname, String method, String str, Object... args) {
        logWithClass(5, "trace", classname, method, str, args);
    }
}
