package net.nortavan.logpush;

import org.json.JSONObject;

/**
 * Callback through which a JSON custom field is handed to an implementation.
 */
public interface CustomFieldHandler {
  void handleCustomField(JSONObject customField);
}
