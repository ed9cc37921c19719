/*
 * Immutable, builder-made settings bundle; Lombok rejects null for the five marked fields, while
 * the base URL, the field handler and both listeners may stay null.
 */
package net.nortavan.logpush;

import android.app.Activity;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

@Value
@Builder
public class LogPushParams {
  @NonNull Activity activity;
  @NonNull String applicationId;
  @NonNull String secretKey;
  @NonNull String senderId;
  @NonNull LPEnvironment environment;
  /**
   * The builder leaves this true unless it is set.
   */
  @Builder.Default
  boolean setDeviceTag = true;
  String baseUrl;
  CustomFieldHandler customFieldHandler;
  OnGetTokenListener onGetTokenListener;
  OnErrorTokenListener onErrorTokenListener;
}
