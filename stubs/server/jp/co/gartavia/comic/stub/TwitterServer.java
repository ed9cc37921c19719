/*
 * Stand-in for Twitter's OAuth 1.0a sign-in and status API (a sign-in service), outside code: host api.twitter.com
 * (https), as twitter4j calls it. POST /oauth/request_token issues a request token for the oauth_callback of the
 * Authorization header; GET /oauth/authenticate?oauth_token=.. is the sign-in page, whose form (POST /oauth/authorize)
 * answers a page that refreshes (Refresh header and meta tag) to that callback with oauth_token and a new
 * oauth_verifier; POST /oauth/access_token trades a request token and its verifier for an access token; POST
 * /1.1/statuses/update.json posts the form's status for that access token's user and records it (a repeated status is
 * refused, as Twitter does). Tokens the server did not issue answer 401.
 */
package jp.co.gartavia.comic.stub;

import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TwitterServer {

	private static final Pattern OAUTH = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"");
	private static final SecureRandom RANDOM = new SecureRandom();

	private TwitterServer() {
	}

	/** One token the server issued: its secret, the callback and verifier of a request token, the user of an access token. */
	private static final class Token {
		final String secret = random();
		String callback;
		String verifier;
		long user;
	}

	static void register(StubServers s, Map<String, StubServers.Api> plain, Map<String, StubServers.Api> secure) {
		Map<String, Token> requests = new HashMap<>();
		Map<String, Token> accesses = new HashMap<>();
		List<String> posts = new ArrayList<>();
		secure.put("api.twitter.com", r -> {
			synchronized (requests) {
				// the oauth_ parameters of the Authorization header, the query and the form (twitter4j sends oauth_callback
				// and oauth_verifier in the form)
				Map<String, String> oauth = new HashMap<>(r.query);
				oauth.putAll(r.form);
				Matcher m = OAUTH.matcher(String.valueOf(r.headers.getFirst("Authorization")));
				while (m.find()) {
					oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
				}
				String token = oauth.getOrDefault("oauth_token", "");
				switch (r.path) {
				case "/oauth/request_token":
					// Only the presence of oauth_consumer_key and oauth_callback is checked here.
					// The consumer key and the OAuth signature are never verified, unlike Twitter,
					// which answers 401 when the signature does not match.
					if (!r.post() || !oauth.containsKey("oauth_consumer_key") || !oauth.containsKey("oauth_callback")) {
						throw new StubServers.Status(401, "Failed to validate oauth signature and token");
					}
					Token issued = new Token();
					issued.callback = oauth.get("oauth_callback");
					String key = random();
					requests.put(key, issued);
					return form("oauth_token=" + key + "&oauth_token_secret=" + issued.secret + "&oauth_callback_confirmed=true");
				case "/oauth/authenticate":
					known(requests, token);
					return new StubServers.Body("text/html; charset=UTF-8", ("<html><body><h1>Authorize app</h1>"
							+ "<form method=\"post\" action=\"/oauth/authorize\"><input type=\"hidden\" name=\"oauth_token\" value=\""
							+ token + "\"><input type=\"submit\" value=\"Authorize app\"></form></body></html>").getBytes(StandardCharsets.UTF_8));
				// Any press of the button authorizes the token, and no one signs in. Twitter's
				// page, unlike this one, needs an account and lets the user decline.
				case "/oauth/authorize":
					Token request = known(requests, token);
					request.verifier = random();
					String to = request.callback + (request.callback.contains("?") ? "&" : "?") + "oauth_token=" + token
							+ "&oauth_verifier=" + request.verifier;
					String href = to.replace("&", "&amp;");
					StubServers.Body redirect = new StubServers.Body("text/html; charset=UTF-8", ("<html><head><meta http-equiv=\"refresh\" content=\"0;url="
							+ href + "\"></head><body><a href=\"" + href + "\">Back to the app</a></body></html>").getBytes(StandardCharsets.UTF_8));
					redirect.headers.put("Refresh", "0;url=" + to);
					return redirect;
				case "/oauth/access_token":
					Token verified = known(requests, token);
					if (verified.verifier == null || !verified.verifier.equals(oauth.get("oauth_verifier"))) {
						throw new StubServers.Status(401, "Invalid oauth_verifier");
					}
					requests.remove(token);
					Token access = new Token();
					// Each exchange makes a new user, numbered by the count of access tokens so
					// far (the first is 1, the next 2). Twitter, unlike this, gives the same
					// user_id each time one account signs in.
					access.user = accesses.size() + 1;
					String accessKey = access.user + "-" + random();
					accesses.put(accessKey, access);
					return form("oauth_token=" + accessKey + "&oauth_token_secret=" + access.secret + "&user_id=" + access.user
							+ "&screen_name=user" + access.user);
				case "/1.1/statuses/update.json":
					Token user = known(accesses, token);
					String status = r.param("status", "");
					if (!r.post() || status.isEmpty()) {
						throw new StubServers.Status(400, "Missing required parameter: status");
					}
					if (posts.contains(user.user + " " + status)) {
						throw new StubServers.Status(403, "Status is a duplicate.");
					}
					posts.add(user.user + " " + status);
					return StubServers.MAPPER.createObjectNode().put("id", posts.size()).put("id_str", String.valueOf(posts.size()))
							.put("extended".equals(r.param("tweet_mode", "")) ? "full_text" : "text", status)
							.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date()))
							.set("user", StubServers.MAPPER.createObjectNode().put("id", user.user).put("screen_name", "user" + user.user));
				default:
					return null;
				}
			}
		});
	}

	private static Token known(Map<String, Token> tokens, String token) {
		Token t = tokens.get(token);
		if (t == null) {
			throw new StubServers.Status(401, "Invalid or expired token");
		}
		return t;
	}

	private static StubServers.Body form(String text) {
		return new StubServers.Body("text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static String random() {
		return String.format("%032x", new BigInteger(128, RANDOM));
	}
}
