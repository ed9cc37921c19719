/*
 * Stand-in for the CA Reward offerwall pages, outside code: hosts car.mobadme.jp (http).
 * GET /spg/spnew/<owner id>/<media id>/index.php?user_id=..&api_key=..: the offer list of that media
 * (seed data/careward/media.json) as an HTML page for the user; unknown media 404, wrong key 403.
 */
package jp.co.gartavia.comic.stub;

import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CaRewardServer {

	private static final Pattern PAGE = Pattern.compile("/spg/spnew/([^/]+)/([^/]+)/index\\.php");

	private CaRewardServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
		plain.put("car.mobadme.jp", r -> {
			Matcher m = PAGE.matcher(r.path);
			JsonNode media = m.matches() ? find(m.group(1), m.group(2)) : null;
			if (media == null) {
				return null;
			}
			if (!media.path("apiKey").asText().equals(r.param("api_key", ""))) {
				throw new StubServers.Status(403, "wrong api key");
			}
			StringBuilder html = new StringBuilder("<html><body><h1>Offerwall</h1><p>User ")
					.append(escape(r.param("user_id", ""))).append("</p><ul>");
			for (JsonNode offer : media.path("offers")) {
				html.append("<li>").append(escape(offer.path("title").asText())).append(": ")
						.append(offer.path("point").asInt()).append(" points</li>");
			}
			return new StubServers.Body("text/html; charset=UTF-8",
					html.append("</ul></body></html>").toString().getBytes(StandardCharsets.UTF_8));
		});
	}

	private static JsonNode find(String ownerId, String mediaId) throws java.io.IOException {
		for (JsonNode media : StubServers.MAPPER.readTree(StubServers.data("careward/media.json")).path("media")) {
			if (media.path("ownerId").asText().equals(ownerId) && media.path("mediaId").asText().equals(mediaId)) {
				return media;
			}
		}
		return null;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
