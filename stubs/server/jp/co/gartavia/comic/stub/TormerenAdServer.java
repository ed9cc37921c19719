/*
 * Stand-in for the com.tormeren ad SDK's ad source, outside code: hosts ads.tormeren.example (https).
 * The SDK fragment names no ad protocol, so this serves: GET /ad?slot=<id> (the slot's movie ad from the seed
 * data/tormeren/slots.json; a slot without an ad gets 204, no fill), GET /<file> (the media or poster file a
 * seed names, from data/tormeren; a .png poster with no file there is a placeholder of one solid colour, drawn
 * here) and GET /beacon?t=<event>&... (beacons and the click redirect; every request is kept in
 * StubServers.received).
 */
package jp.co.gartavia.comic.stub;

import com.fasterxml.jackson.databind.JsonNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLConnection;
import java.nio.file.NoSuchFileException;
import java.util.Map;

import javax.imageio.ImageIO;

final class TormerenAdServer {

	private TormerenAdServer() {
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
		secure.put("ads.tormeren.example", TormerenAdServer::serve);
	}

	private static Object serve(StubServers.Req r) throws Exception {
		switch (r.path) {
			case "/ad":
				JsonNode ad = StubServers.MAPPER.readTree(StubServers.data("tormeren/slots.json")).path("slots").get(r.param("slot", ""));
				if (ad == null) {
					throw new StubServers.Status(204, "");
				}
				return ad;
			case "/beacon":
				// The click redirect (t=redirect) lands on the advertiser's page; other beacons get no content.
				if ("redirect".equals(r.param("t", ""))) {
					return new StubServers.Body("text/html; charset=UTF-8", "<p>advertiser page</p>".getBytes());
				}
				throw new StubServers.Status(204, "");
			default:
				// The media or poster file a seed names.
				try {
					return new StubServers.Body(URLConnection.guessContentTypeFromName(r.path), StubServers.data("tormeren" + r.path));
				} catch (NoSuchFileException e) {
					if (!r.path.endsWith(".png")) {
						return null;
					}
				}
				BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
				Graphics g = image.getGraphics();
				g.setColor(new Color(0x3366cc));
				g.fillRect(0, 0, 320, 180);
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				ImageIO.write(image, "png", png);
				return new StubServers.Body("image/png", png.toByteArray());
		}
	}
}
