/*
 * Stand-in for the GN (jp.co.privonia) zone API, outside code: hosts a-mobile.ads.example (https).
 * /yie/ld/sm answers the requested zone id with its zone (settings and network seeded per id in data/gn/zone.json,
 * among them the ids the app's GN adapters ask for); /yie/ld/bn answers its banner HTML (data/gn/banner.html).
 * An id without a seeded zone has no zone (no fill).
 */
package jp.co.gartavia.comic.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class GnAdServer {

	private GnAdServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
		secure.put("a-mobile.ads.example", GnAdServer::serve);
	}

	private static Object serve(StubServers.Req r) throws Exception {
		JsonNode zone = StubServers.MAPPER.readTree(StubServers.data("gn/zone.json")).path("zones").get(r.param("zoneid", ""));
		if ("/yie/ld/sm".equals(r.path)) {
			ObjectNode root = StubServers.MAPPER.createObjectNode();
			if (zone != null) {
				root.putArray("zones").add(zone);
			} else {
				root.putArray("zones");
			}
			return root;
		}
		if ("/yie/ld/bn".equals(r.path)) {
			if (zone == null) {
				throw new StubServers.Status(204, "");
			}
			String html = new String(StubServers.data("gn/banner.html"), StandardCharsets.UTF_8).replace("{zoneid}", zone.get("zoneid").asText());
			return new StubServers.Body("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
		return null;
	}
}
