/*
 * Stand-in for the LogPush API, outside code: hosts push-api.example, sdk-api.example (https).
 * JSON POSTs: /device registers a token for an application (seed data/logpush/applications.json,
 * wrong key 401), /device/tag sets and deletes the device's tags, /device/open and /device/feature
 * need a registered token (else 404); sdk-api.example/error takes error reports. Bodies are
 * answered {"result":"ok"}; the client only reads the status class.
 */
package jp.co.gartavia.comic.stub;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class LogPushServer {

	private LogPushServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
		JsonNode apps = applications();
		// registered device -> its tags (name -> text or {"dateTime":ms})
		Map<String, Map<String, JsonNode>> devices = new ConcurrentHashMap<>();
		secure.put("push-api.example", r -> {
			JsonNode json = body(r);
			String app = json.path("applicationId").asText();
			if (!json.path("secretKey").asText().equals(secret(apps, app))) {
				throw new StubServers.Status(401, "unknown application or secret key");
			}
			if (!json.path("environment").asText().matches("development|production")
					|| !"Android".equals(json.path("platform").asText()) || json.path("token").asText().isEmpty()) {
				throw new StubServers.Status(400, "environment, platform and token are required");
			}
			String device = app + "/" + json.path("environment").asText() + "/" + json.path("token").asText();
			if ("/device".equals(r.path)) {
				devices.putIfAbsent(device, new ConcurrentHashMap<>());
				return ok();
			}
			Map<String, JsonNode> tags = devices.get(device);
			if (tags == null) {
				throw new StubServers.Status(404, "device not registered");
			}
			switch (r.path) {
			case "/device/tag":
				for (JsonNode tag : json.path("tags")) {
					tags.put(tag.path("name").asText(), tag.path("value"));
				}
				for (JsonNode name : json.path("deleteTagNames")) {
					tags.remove(name.asText());
				}
				return ok();
			case "/device/open":
				return json.path("pushToken").asText().isEmpty() ? null : ok();
			case "/device/feature":
				return json.path("data").path("advertisingId").asText().isEmpty() ? null : ok();
			default:
				return null;
			}
		});
		secure.put("sdk-api.example", r -> {
			JsonNode json = body(r);
			return "/error".equals(r.path) && json.hasNonNull("error") && json.hasNonNull("os") ? ok() : null;
		});
	}

	private static JsonNode applications() {
		try {
			return StubServers.MAPPER.readTree(StubServers.data("logpush/applications.json")).get("applications");
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String secret(JsonNode apps, String applicationId) {
		for (JsonNode app : apps) {
			if (app.path("applicationId").asText().equals(applicationId)) {
				return app.path("secretKey").asText();
			}
		}
		return null;
	}

	private static JsonNode body(StubServers.Req r) throws Exception {
		if (!r.post()) {
			throw new StubServers.Status(405, "POST only");
		}
		return StubServers.MAPPER.readTree(r.body);
	}

	private static Map<String, String> ok() {
		return Map.of("result", "ok");
	}
}
