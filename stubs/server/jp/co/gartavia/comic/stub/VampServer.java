/*
 * Stand-in for the VAMP mediation server and CDN, outside code: hosts mediation.vamp.example, cdn.example, vendor.example (https).
 * GET mediation.vamp.example/v1/ad?placement=... (and the consent-path file cdn.example/adid/<placement>.json) answer the
 * mediation response of a placement listed in data/vamp/placements.json (unknown placement: 404): the Tapjoy network, then
 * the built-in VAMP network whose unit id is the placement's VAST at cdn.example/vamp/vast/<placement>.xml. The VAST
 * (data/vamp/vast.xml) plays cdn.example/vamp/movie.mp4 and tracks to vendor.example/beacon/<event> (204);
 * vendor.example/click and /optout/ are the pages the player opens.
 */
package jp.co.gartavia.comic.stub;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class VampServer {

	private VampServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
		secure.put("mediation.vamp.example", r -> r.path.equals("/v1/ad") ? mediation(r.param("placement", "")) : null);
		secure.put("cdn.example", r -> {
			if (r.path.startsWith("/adid/") && r.path.endsWith(".json")) {
				return mediation(r.path.substring(6, r.path.length() - 5));
			}
			if (r.path.startsWith("/vamp/vast/") && r.path.endsWith(".xml")) {
				String placement = r.path.substring(11, r.path.length() - 4);
				JsonNode title = placements().get(placement);
				if (title == null) {
					return null;
				}
				String vast = new String(StubServers.data("vamp/vast.xml"), StandardCharsets.UTF_8)
						.replace("{placement}", URLEncoder.encode(placement, StandardCharsets.UTF_8)).replace("{title}", title.asText());
				return new StubServers.Body("application/xml; charset=UTF-8", vast.getBytes(StandardCharsets.UTF_8));
			}
			return r.path.equals("/vamp/movie.mp4") ? new StubServers.Body("video/mp4", StubServers.data("vamp/movie.mp4")) : null;
		});
		secure.put("vendor.example", r -> {
			if (r.path.startsWith("/beacon/")) {
				throw new StubServers.Status(204, "");
			}
			if (r.path.equals("/click") || r.path.equals("/optout/")) {
				return new StubServers.Body("text/html; charset=UTF-8",
						("<html><body>" + r.path + "</body></html>").getBytes(StandardCharsets.UTF_8));
			}
			return null;
		});
	}

	private static JsonNode placements() throws Exception {
		return StubServers.MAPPER.readTree(StubServers.data("vamp/placements.json"));
	}

	/** {"type":"mediation","noad":false,"adnetworks":[{id, weight, network, unitid, params}...]} for a known placement. */
	private static Object mediation(String placement) throws Exception {
		if (!placements().has(placement)) {
			return null;
		}
		List<Object> networks = new ArrayList<>();
		Map<String, Object> params = new LinkedHashMap<>();
		params.put("placement", placement);
		params.put("limitedConnect", false);
		networks.add(network("1", "Tapjoy", "tapjoy-app-key", params));
		networks.add(network("2", "VAMP", "https://cdn.example/vamp/vast/"
				+ URLEncoder.encode(placement, StandardCharsets.UTF_8) + ".xml", new LinkedHashMap<>()));
		Map<String, Object> out = new LinkedHashMap<>();
		out.put("type", "mediation");
		out.put("noad", false);
		out.put("adnetworks", networks);
		return out;
	}

	private static Map<String, Object> network(String id, String name, String unitId, Map<String, Object> params) {
		Map<String, Object> n = new LinkedHashMap<>();
		n.put("id", id);
		n.put("weight", 50);
		n.put("network", name);
		n.put("unitid", unitId);
		n.put("params", params);
		return n;
	}
}
