/*
 * Stand-in for the Compass ad API, outside code: hosts api.compass.example (https).
 * GET /sdk/ad?spotID=&appID=&webView=[&geo=]&userAgent= answers the requested spot's ad from data/compass/spots.json
 * (spot, adtag, imptag, optionaltags, display, width, height, rotation, scalable) with the request's webView echoed;
 * an unknown spot answers the spot alone ("no fill", webView echoed). /sdk/imp is the impression pixel (204),
 * /click/<spot> the landing page the ad links to.
 */
package jp.co.gartavia.comic.stub;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

final class CompassServer {

	private CompassServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
		secure.put("api.compass.example", r -> {
			if (r.path.equals("/sdk/imp")) {
				throw new StubServers.Status(204, "");
			}
			if (r.path.startsWith("/click/")) {
				return new StubServers.Body("text/html; charset=UTF-8",
						("<html><body>Landing page of " + r.path.substring(7) + "</body></html>").getBytes(StandardCharsets.UTF_8));
			}
			if (!r.path.equals("/sdk/ad")) {
				return null;
			}
			String spot = r.param("spotID", "");
			Map<String, String> ad = new LinkedHashMap<>();
			ad.put("spot", spot);
			JsonNode seed = StubServers.MAPPER.readTree(StubServers.data("compass/spots.json")).path(spot);
			if (seed.isObject()) {
				ad.put("imptag", "<img src=\"https://api.compass.example/sdk/imp?spot="
						+ URLEncoder.encode(spot, StandardCharsets.UTF_8) + "\" width=\"1\" height=\"1\">");
				seed.fields().forEachRemaining(e -> ad.put(e.getKey(), e.getValue().asText()));
			}
			ad.put("webView", r.param("webView", ""));
			return ad;
		});
	}
}
