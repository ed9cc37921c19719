package net.nortavan.logpush;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Renders a throwable's full printed stack trace, causes included, into a String by printing it
 * into a StringWriter.
 */
final class ExceptionUtil {
  private ExceptionUtil() {}

  static String getStackTrace(Throwable t) {
    StringWriter writer = new StringWriter();
    t.printStackTrace(new PrintWriter(writer));
    return writer.toString();
  }
}
