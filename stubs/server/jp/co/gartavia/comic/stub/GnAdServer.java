/*
 * Stand-in for the GN (jp.co.privonia) zone API, outside code: hosts a-mobile.ads.example (https).
 * /yie/ld/sm answers the requested zone id with one zone (settings and network from data/gn/zone.json);
 * /yie/ld/bn answers its banner HTML (data/gn/banner.html). A zone id that is not a number has no zone.
 */
package jp.co.gartavia.comic.stub;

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
		String zoneId = r.param("zoneid", "");
		boolean known = zoneId.matches("\\d{1,9}");
		if ("/yie/ld/sm".equals(r.path)) {
			ObjectNode root = StubServers.MAPPER.createObjectNode();
			if (known) {
				ObjectNode zone = root.putArray("zones").addObject().put("zoneid", Integer.parseInt(zoneId));
				zone.setAll((ObjectNode) StubServers.MAPPER.readTree(StubServers.data("gn/zone.json")));
			} else {
				root.putArray("zones");
			}
			return root;
		}
		if ("/yie/ld/bn".equals(r.path)) {
			if (!known) {
				throw new StubServers.Status(204, "");
			}
			String html = new String(StubServers.data("gn/banner.html"), StandardCharsets.UTF_8).replace("{zoneid}", zoneId);
			return new StubServers.Body("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		}
		return null;
	}
}
