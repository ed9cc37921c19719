/*
 * Holds an HTTP status code and a non-null body, and classifies the code by its hundreds digit, so
 * 204 counts as ok and 404 as a client error.
 */
package net.nortavan.logpush;

import lombok.NonNull;
import lombok.Value;

@Value
class HttpResponse {
  private final int code;
  @NonNull
  private final String body;

  final boolean isOk() {
    return code / 100 == 2;
  }

  final boolean isClientError() {
    return code / 100 == 4;
  }

  final boolean isServerError() {
    return code / 100 == 5;
  }
}
