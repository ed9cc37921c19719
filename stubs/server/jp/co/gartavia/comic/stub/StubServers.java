/*
 * Stand-in for the app's API servers, outside code: local test servers for the hosts the app's code
 * names (catalog, route API, member, store, reward, reader and web site hosts). They listen on the
 * loopback address only; the names reach them through -Djdk.net.hosts.file=stubs/server/.../data/hosts
 * and the https certificate is trusted through -Djavax.net.ssl.trustStore=.../data/trust.p12 (pom argLine).
 */
package jp.co.gartavia.comic.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts the stand-in servers: {@code StubServers servers = StubServers.start(); ... servers.stop();}
 * or from a shell {@code java -cp <test classpath> jp.co.gartavia.comic.stub.StubServers}.
 * Ports: 80 (http hosts) and 443 (https hosts), or -Dstub.http.port / -Dstub.https.port.
 */
public final class StubServers {

	/** One host's answers: a JSON tree, a {@link Body}, or null for 404. */
	interface Api {
		Object serve(Req r) throws Exception;
	}

	/** Raw bytes with a content type. */
	static final class Body {
		final String type;
		final byte[] bytes;
		/** Extra response headers. */
		final Map<String, String> headers = new LinkedHashMap<>();

		Body(String type, byte[] bytes) {
			this.type = type;
			this.bytes = bytes;
		}
	}

	/** An HTTP error status with the body text the app shows (403 toast, 499 maintenance). */
	static final class Status extends RuntimeException {
		final int code;

		Status(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** The parts of a request the stand-ins read. */
	static final class Req {
		final String method;
		final String path;
		final Map<String, String> query;
		final Map<String, String> form;
		/** The host name, the raw request body and the request headers. */
		String host;
		String body = "";
		Headers headers = new Headers();

		Req(String method, String path, Map<String, String> query, Map<String, String> form) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.form = form;
		}

		/** A parameter from the query, else from the form body, else def. */
		String param(String name, String def) {
			String v = query.containsKey(name) ? query.get(name) : form.get(name);
			return v == null ? def : v;
		}

		long number(String name, long def) {
			try {
				return Long.parseLong(param(name, "").trim());
			} catch (NumberFormatException e) {
				return def;
			}
		}

		boolean post() {
			return "POST".equals(method);
		}
	}

	static final ObjectMapper MAPPER = new ObjectMapper();

	/** When set, every request answers HTTP 499 with this text (the app opens its maintenance screen). */
	public volatile String maintenance;
	public final Catalog catalog;
	public final Accounts accounts;
	/** Every request received, as "METHOD host/path?query" plus " body" when it has one. */
	public final List<String> received = new CopyOnWriteArrayList<>();
	private final HttpServer http;
	private final HttpsServer https;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	private StubServers(int httpPort, int httpsPort) throws Exception {
		JsonNode service = MAPPER.readTree(data("service.json"));
		catalog = new Catalog(MAPPER.readTree(data("catalog.json")), service);
		accounts = new Accounts(catalog, service);
		catalog.accounts = accounts;

		Map<String, Api> plain = new HashMap<>();
		plain.put("3.test.api.sample.example", r -> {
			Object out = catalog.route(r);
			return out != null ? out : accounts.route(r);
		});
		plain.put("www.comic-site.example", catalog::site);
		plain.put("support.comic-site.example", catalog::site);
		Map<String, Api> secure = new HashMap<>();
		secure.put("api.comic-reader.example", catalog::cat);
		secure.put("api.comic-service.example", accounts::member);
		secure.put("api.manga-app.example", accounts::store);
		secure.put("api.comic-app.example", accounts::reward);
		secure.put("api.reader.example", accounts::reader);
		SdkServers.register(this, plain, secure);

		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/", ex -> dispatch(ex, plain));
		http.setExecutor(executor);
		https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", ex -> dispatch(ex, secure));
		https.setExecutor(executor);
		http.start();
		https.start();
	}

	/** Starts both servers on the ports the app's URLs imply (80, 443) unless properties say otherwise. */
	public static StubServers start() throws Exception {
		return new StubServers(Integer.getInteger("stub.http.port", 80), Integer.getInteger("stub.https.port", 443));
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in servers listening on the loopback address, ports 80 and 443");
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new ByteArrayInputStream(data("server.p12")), "stubpass".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "stubpass".toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private void dispatch(HttpExchange ex, Map<String, Api> apis) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "")
				.toLowerCase(Locale.ROOT);
		Api api = apis.get(host);
		int code = 200;
		Body body;
		try {
			String raw = readBody(ex.getRequestBody());
			Req r = new Req(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
					parse(ex.getRequestURI().getRawQuery()), raw.startsWith("{") ? new HashMap<>() : parse(raw));
			r.host = host;
			r.body = raw;
			r.headers = ex.getRequestHeaders();
			received.add(ex.getRequestMethod() + " " + host + ex.getRequestURI() + (raw.isEmpty() ? "" : " " + raw));
			if (maintenance != null) {
				throw new Status(499, maintenance);
			}
			Object out = api == null ? null : api.serve(r);
			if (out == null) {
				code = 404;
				body = text("not found: " + host + ex.getRequestURI());
			} else {
				body = out instanceof Body ? (Body) out
						: new Body("application/json; charset=UTF-8", MAPPER.writeValueAsBytes(out));
			}
		} catch (Status s) {
			code = s.code;
			body = text(s.getMessage());
		} catch (Exception e) {
			code = 500;
			body = text(String.valueOf(e));
		}
		ex.getResponseHeaders().set("Content-Type", body.type);
		body.headers.forEach(ex.getResponseHeaders()::set);
		boolean head = "HEAD".equals(ex.getRequestMethod()) || code == 204;
		ex.sendResponseHeaders(code, head ? -1 : body.bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			if (!head) {
				os.write(body.bytes);
			}
		}
	}

	static Body text(String s) {
		return new Body("text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	/** Parses "a=1&b=x%2Fy" (query or form body) into decoded pairs. */
	static Map<String, String> parse(String s) {
		Map<String, String> map = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) {
			return map;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return map;
	}

	/** A data file beside these classes: from the test class path, else from the source folder. */
	static byte[] data(String name) throws IOException {
		try (InputStream in = StubServers.class.getResourceAsStream("data/" + name)) {
			if (in != null) {
				return in.readAllBytes();
			}
		}
		return Files.readAllBytes(dataPath(name));
	}

	/** The source-folder path of a data file (the working directory is the project folder under Maven). */
	static Path dataPath(String name) {
		return Paths.get(System.getProperty("stub.server.dir", "stubs/server"), "jp/co/gartavia/comic/stub/data", name);
	}
}
