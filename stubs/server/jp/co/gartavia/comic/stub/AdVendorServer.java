/*
 * Stand-in for the AdVendor (jp.co.d) spot API, outside code: hosts spcdnresource-akcf.advendor.example (https).
 * GET /app/apiRich/ad_spot_environment.ashx?pid=&mid=&asid= answers the spot environment of spot asid from the
 * seed data/advendor/spots.json (size, slot count, targeting tree) with the HTML creative data/advendor/creative.html
 * filled in with the request's ids and the spot's size; an unknown spot is 404.
 */
package jp.co.gartavia.comic.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class AdVendorServer {

	private static final String HOST = "spcdnresource-akcf.advendor.example";

	private AdVendorServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
		secure.put(HOST, AdVendorServer::serve);
	}

	private static Object serve(StubServers.Req r) throws Exception {
		if (!r.path.equals("/app/apiRich/ad_spot_environment.ashx")) {
			return null;
		}
		String spot = r.param("asid", "");
		JsonNode seed = StubServers.MAPPER.readTree(StubServers.data("advendor/spots.json")).get(spot);
		if (seed == null) {
			return null;
		}
		ObjectNode out = seed.deepCopy();
		String html = new String(StubServers.data("advendor/creative.html"), StandardCharsets.UTF_8)
				.replace("{spot}", spot).replace("{pid}", r.param("pid", "")).replace("{mid}", r.param("mid", ""))
				.replace("{width}", seed.path("width").asText()).replace("{height}", seed.path("height").asText());
		out.put("html", html);
		out.put("baseUrl", "https://" + HOST + "/app/apiRich/");
		return out;
	}
}
