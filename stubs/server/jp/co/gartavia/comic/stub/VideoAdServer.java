/*
 * Stand-in for the com.nordelin video ad server and CDNs, outside code: hosts adserver.example, cdn.adserver.example, cdn.videoads.example (http).
 * adserver.example/v2/vast.xml.php (and dev1.srv.adserver.example/endpoints2/vast.xml.php) answers VAST 3.0 XML
 * for the publisher id s= from the seed data/videoad/placements.json (not listed 403, stock 0 204, a wrapper
 * entry a Wrapper pointing at another publisher's inline ad) with the X-AdVideo-* headers of the seed;
 * test.example/adtest/dev/vast/testing-vast-wrapper.xml.php always answers a wrapper of the inline ad.
 * Trackers, impressions, clicks and errors are 1x1 pixels at adserver.example/track/<event>; media files
 * (data/videoad/sample.mp4) at cdn.videoads.example/video/<ad>_<W>x<H>.<ext>; buttons are PNGs of one
 * solid circle drawn here, end-credit images one solid rectangle.
 */
package jp.co.gartavia.comic.stub;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Registers one request handler per host in the plain map, and each handler returns null for paths
 * it does not match. A VAST request looks up the publisher id in the seed. Unknown ids and ids
 * starting with an underscore get 403 before the stock check, which gives 204 only for an explicit
 * 0, since a missing stock counts as 1. Otherwise it builds either wrapper XML or the full inline
 * XML, copies the seed's headers onto the body and sets X-Errorurl last, with its ampersand
 * unescaped. Both CDN hosts share one handler. A media path is served only if the seed lists that
 * ad with a matching type and size, and it is then always answered with the same sample bytes.
 * Buttons and end-credit images are drawn again on each request.
 */
final class VideoAdServer {

	private static final String TRACK = "http://adserver.example/track/";
	private static final String[] EVENTS = {"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
			"complete", "mute", "unmute", "pause", "resume", "rewind", "fullscreen", "exitFullscreen", "inview", "outview"};
	private static final Pattern MEDIA = Pattern.compile("/video/(\\w+)_(\\d+)x(\\d+)\\.(\\w+)");
	private static final Pattern BUTTON = Pattern.compile("/ui/uvat-2\\.x/(\\w+)\\.png");

	private VideoAdServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
		JsonNode seed = json("videoad/placements.json");
		plain.put("adserver.example", r -> {
			if (r.path.startsWith("/track/")) {
				return png(1, 1, false);
			}
			if (r.path.equals("/lp")) {
				return new StubServers.Body("text/html; charset=UTF-8", ("<html><body>Landing page of ad "
						+ r.param("ad", "") + "</body></html>").getBytes("UTF-8"));
			}
			return r.path.equals("/v2/vast.xml.php") ? vast(seed, r.param("s", ""), false) : null;
		});
		plain.put("dev1.srv.adserver.example",
				r -> r.path.equals("/endpoints2/vast.xml.php") ? vast(seed, r.param("s", ""), false) : null);
		plain.put("test.example",
				r -> r.path.equals("/adtest/dev/vast/testing-vast-wrapper.xml.php") ? vast(seed, r.param("s", ""), true) : null);
		StubServers.Api cdn = r -> {
			Matcher m = MEDIA.matcher(r.path);
			if (m.matches()) {
				return media(seed, m.group(1), m.group(2) + "x" + m.group(3), m.group(4));
			}
			m = BUTTON.matcher(r.path);
			if (m.matches()) {
				// the equalizer is a sprite of 8 frames side by side
				return m.group(1).equals("equalizer") ? png(8 * 40, 40, true) : png(40, 40, true);
			}
			return r.path.matches("/endcredit/\\w+\\.png") ? png(320, 180, false) : null;
		};
		plain.put("cdn.videoads.example", cdn);
		plain.put("cdn.adserver.example", cdn);
	}

	/** The VAST answer for a publisher id, as a wrapper of its inline ad when asked. */
	private static StubServers.Body vast(JsonNode seed, String pubId, boolean wrap) throws Exception {
		JsonNode p = seed.get(pubId);
		if (p == null || pubId.startsWith("_")) {
			throw new StubServers.Status(403, "unknown publisher id: " + pubId);
		}
		if (p.path("stock").asInt(1) == 0) {
			throw new StubServers.Status(204, "");
		}
		String xml;
		if (wrap || p.has("wrapper")) {
			String target = wrap ? pubId : p.path("wrapper").asText();
			String ad = wrap ? "wrap_" + p.path("ad").asText() : p.path("ad").asText();
			xml = "<VAST version=\"3.0\"><Ad id=\"" + ad + "\"><Wrapper><AdSystem>stand-in</AdSystem>"
					+ "<VASTAdTagURI><![CDATA[http://adserver.example/v2/vast.xml.php?s=" + target
					+ "&cb=[CACHEBUSTING]&appid=[app_id]&hop=1]]></VASTAdTagURI>"
					+ "<Impression>" + track("impression", ad, pubId) + "</Impression>"
					+ "<Creatives><Creative><Linear><TrackingEvents><Tracking event=\"start\">" + track("start", ad, pubId)
					+ "</Tracking></TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";
		} else {
			xml = inline(p, pubId);
		}
		StubServers.Body body = new StubServers.Body("text/xml; charset=UTF-8", xml.getBytes("UTF-8"));
		for (Iterator<Map.Entry<String, JsonNode>> it = p.path("headers").fields(); it.hasNext();) {
			Map.Entry<String, JsonNode> h = it.next();
			body.headers.put(h.getKey(), h.getValue().asText());
		}
		body.headers.put("X-Errorurl", track("error", p.path("ad").asText(), pubId).replace("&amp;", "&"));
		return body;
	}

	private static String inline(JsonNode p, String pubId) {
		String ad = p.path("ad").asText();
		StringBuilder x = new StringBuilder("<VAST version=\"3.0\"><Ad id=\"").append(ad).append("\"><InLine>")
				.append("<AdSystem>stand-in</AdSystem><AdTitle>").append(p.path("title").asText()).append("</AdTitle>")
				.append("<Description>").append(p.path("description").asText()).append("</Description>")
				.append("<Advertiser>stand-in advertiser</Advertiser>")
				.append("<Error>").append(track("error", ad, pubId)).append("</Error>")
				.append("<Impression>").append(track("impression", ad, pubId)).append("</Impression>")
				.append("<Creatives><Creative id=\"c_").append(ad).append("\"><Linear");
		if (p.has("skipoffset")) {
			x.append(" skipoffset=\"").append(p.path("skipoffset").asText()).append('"');
		}
		x.append("><Duration>").append(p.path("duration").asText()).append("</Duration><TrackingEvents>");
		for (String event : EVENTS) {
			x.append("<Tracking event=\"").append(event).append("\">").append(track(event, ad, pubId)).append("</Tracking>");
		}
		x.append("</TrackingEvents><VideoClicks><ClickThrough>http://adserver.example/lp?ad=").append(ad)
				.append("</ClickThrough><ClickTracking>").append(track("click", ad, pubId))
				.append("</ClickTracking></VideoClicks><MediaFiles>");
		for (JsonNode m : p.path("media")) {
			String[] typeSize = m.asText().split(" ");
			String[] wh = typeSize[1].split("x");
			x.append("<MediaFile delivery=\"progressive\" type=\"").append(typeSize[0]).append("\" bitrate=\"500\" width=\"")
					.append(wh[0]).append("\" height=\"").append(wh[1]).append("\">http://cdn.videoads.example/video/")
					.append(ad).append('_').append(typeSize[1]).append('.').append(typeSize[0].substring(6))
					.append("</MediaFile>");
		}
		x.append("</MediaFiles></Linear></Creative></Creatives><Extensions><Extension type=\"apv_extension\">");
		if (p.has("linktext")) {
			x.append("<Interaction type=\"linktext\">").append(p.path("linktext").asText()).append("</Interaction>");
		}
		x.append("<Interaction type=\"fullscreen\" enabled=\"").append(p.path("fullscreen").asBoolean()).append("\"/>")
				.append("<Resource type=\"end_credit_image\">http://cdn.videoads.example/endcredit/").append(ad)
				.append(".png</Resource>");
		if (p.has("publicationType")) {
			x.append("<PublicationType>").append(p.path("publicationType").asInt()).append("</PublicationType>");
		}
		return x.append("</Extension></Extensions></InLine></Ad></VAST>").toString();
	}

	/** A tracking pixel URL, escaped for XML text. */
	private static String track(String event, String ad, String pubId) {
		return TRACK + event + "?ad=" + ad + "&amp;s=" + pubId;
	}

	/** A rendition named in an ad's seed: the sample media file. */
	private static StubServers.Body media(JsonNode seed, String ad, String size, String ext) throws Exception {
		for (JsonNode p : seed) {
			if (p.path("ad").asText().equals(ad) && p.path("media").toString().contains("video/" + ext + " " + size)) {
				return new StubServers.Body("video/" + ext, StubServers.data("videoad/sample.mp4"));
			}
		}
		return null;
	}

	/** A PNG of one solid shape: a grey circle on a clear ground (buttons) or a filled blue rectangle. */
	private static StubServers.Body png(int w, int h, boolean circle) throws Exception {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(circle ? Color.LIGHT_GRAY : new Color(0x3366cc));
		if (circle) {
			for (int x = 0; x < w; x += h) {
				g.fillOval(x, 0, h, h);
			}
		} else {
			g.fillRect(0, 0, w, h);
		}
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new StubServers.Body("image/png", out.toByteArray());
	}

	private static JsonNode json(String name) {
		try {
			return StubServers.MAPPER.readTree(StubServers.data(name));
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
