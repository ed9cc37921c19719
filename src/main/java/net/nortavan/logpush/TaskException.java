/*
 * Base failure type thrown from a RetryableTask attempt, carrying an optional message and cause.
 */
package net.nortavan.logpush;

/**
 * Failure of a RetryableTask.
 */
class TaskException extends Exception {
  TaskException(String message, Throwable cause) {
    super(message, cause);
  }
}
