/*
 * Marks a task failure as temporary, so the task may be run again. It is built from either a
 * message or a cause, never both.
 */
package net.nortavan.logpush;

/**
 * Failure after which the task is tried again later.
 */
class RetryableException extends TaskException {
  RetryableException(String message) {
    super(message, null);
  }

  RetryableException(Throwable cause) {
    super(null, cause);
  }
}
