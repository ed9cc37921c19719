/*
 * Stand-in for the app's catalog servers, outside code: comics, banners, ads, volume archives and
 * web pages for the local test servers (see StubServers). Data: data/catalog.json, data/service.json.
 */
package jp.co.gartavia.comic.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import jp.co.gartavia.comic.stub.StubServers.Body;
import jp.co.gartavia.comic.stub.StubServers.Req;

import static jp.co.gartavia.comic.stub.StubServers.MAPPER;

/** Catalog host (CAT), the catalog routes of the route API (RT) and the web site (SITE). */
public final class Catalog {

	static final String CAT = "https://api.comic-reader.example";
	static final String IMG = "http://www.comic-site.example/img/";
	private static final String[] LIST_KEYS = {"comic_master_id", "name", "comic_name", "thumbnail_url", "copyright",
			"furigana", "is_indies", "is_posting", "business_model_type", "release_date",
			"latest_volume_release_date", "latest_volume_release_date_text"};
	private static final Pattern IMAGE = Pattern.compile("/img/(\\w+)/([\\w-]+)\\.png");

	static final Comparator<ObjectNode> RANK = Comparator.comparingInt(c -> c.path("_rank").asInt());
	static final Comparator<ObjectNode> SOARING = Comparator.comparingInt(c -> c.path("_soaring").asInt());
	static final Comparator<ObjectNode> NAME = Comparator.comparing(c -> c.path("furigana").asText());
	static final Comparator<ObjectNode> NEWEST =
			Comparator.comparing((ObjectNode c) -> c.path("latest_volume_release_date").asText()).reversed();

	Accounts accounts;
	private final JsonNode data;
	private final JsonNode service;
	final List<ObjectNode> comics = new ArrayList<>();
	/** Volumes and their comics by the volume's server id (comic_id). */
	final Map<Long, ObjectNode> volumes = new HashMap<>();
	final Map<Long, ObjectNode> comicOfVolume = new HashMap<>();
	private final Map<Long, byte[]> archives = new HashMap<>();
	private int events;

	Catalog(JsonNode data, JsonNode service) throws Exception {
		this.data = data;
		this.service = service;
		int pages = data.path("pages_per_volume").asInt(2);
		for (JsonNode n : data.get("comics")) {
			ObjectNode c = n.deepCopy();
			long id = c.get("comic_master_id").asLong();
			c.put("thumbnail_url", IMG + "cover/" + id + ".png");
			c.put("expression_status_img", IMG + "cover/" + id + ".png");
			if (!c.has("expire_date")) {
				c.put("expire_date", "2099-12-31 23:59:59");
			}
			String latest = "";
			for (JsonNode v : c.get("volumes")) {
				ObjectNode vol = (ObjectNode) v;
				long vid = vol.get("comic_id").asLong();
				int no = vol.get("volume").asInt();
				String date = vol.path("release_date").asText(c.get("release_date").asText());
				double point = vol.path("point").asDouble(0);
				double rental = vol.path("rental_point").asDouble(-1);
				vol.put("volume_name", c.get("comic_name").asText() + " " + no);
				vol.put("volume_description", "Volume " + no + " of " + c.get("comic_name").asText());
				vol.put("uniq_id", "vol-" + vid);
				vol.put("release_date", date).put("early_release_date", date).put("is_publish", true);
				vol.put("point", point).put("origin_point", point);
				vol.put("rental_point", rental).put("origin_rental_point", rental);
				byte[] zip = archive(vid, pages, c.path("password").asText(""));
				archives.put(vid, zip);
				vol.put("zip_size", zip.length);
				volumes.put(vid, vol);
				comicOfVolume.put(vid, c);
				if (date.compareTo(latest) > 0 && date.compareTo(LocalDate.now().toString()) <= 0) {
					latest = date;
				}
			}
			c.put("latest_volume_release_date", latest);
			c.put("latest_volume_release_date_text", latest.replace('-', '/'));
			comics.add(c);
		}
	}

	/** api.comic-reader.example */
	Object cat(Req r) {
		String[] p = r.path.substring(1).split("/");
		switch (r.path) {
		case "/apps/top": return top();
		case "/apps/store": return storeTop();
		case "/apps/info": return service.get("appInfo");
		case "/comic-master/wait-free-comic": return waitFree((int) r.number("page", 1));
		case "/comic-masters": return list(r);
		case "/comic-masters/search": return search(r.param("query", ""));
		default: break;
		}
		if (p.length == 3 && p[0].equals("banners") && p[1].equals("tab")) {
			return obj().set("banners", banners(p[2]));
		}
		if (p[0].equals("comic-masters")) {
			if (p.length == 2) {
				return info(p[1]);
			}
			if (p.length == 3 && p[1].equals("ex-comic")) {
				return info(p[2]);
			}
			if (p.length == 3 && p[1].equals("purchased")) {
				return accounts.purchased(p[2]);
			}
			if (p.length == 4 && p[1].equals("wait-comic-info")) {
				return accounts.waitComics(p[3], id(p[2]));
			}
		}
		if (p.length == 3 && p[0].equals("comic-lists") && p[2].equals("download") && archives.containsKey(id(p[1]))) {
			return new Body("application/zip", archives.get(id(p[1])));
		}
		return null;
	}

	/** Catalog routes of 3.test.api.sample.example/?r=... */
	Object route(Req r) {
		long comicId = r.number("comic_master_id", 0);
		switch (r.param("r", "")) {
		case "comic/anticipate": return items(where(listed("anticipate"), NEWEST));
		case "comic/indies": return items(where(c -> c.path("is_indies").asBoolean(), RANK));
		case "comic/premium": return items(where(listed("premium"), RANK));
		case "comic/getPrInfo":
			ArrayNode pr = MAPPER.createArrayNode();
			for (ObjectNode c : where(c -> id(c) != comicId, RANK)) {
				int priority = pr.size() + 1;
				pr.addObject().put("url", "comicreader://command/comic/" + id(c))
						.put("img_url", IMG + "cover/" + id(c) + ".png").put("priority", priority);
			}
			return pr;
		case "banner/getList": return banners(r.param("tabName", ""));
		case "ad/comic":
			ArrayNode ads = ads(comicId);
			ArrayNode list = MAPPER.createArrayNode();
			for (JsonNode a : ads.isEmpty() ? ads(0) : ads) {
				list.addObject().put("kind", a.get("kind").asInt()).put("spot_id", a.get("spot_id").asText())
						.put("adnet", a.get("adnet").asInt()).put("position", a.get("position").asInt())
						.put("rate", a.get("rate").asInt());
			}
			return obj().set("ad_list", list);
		case "ad/movieAdRate": return obj().put("rate", service.get("movie_ad_rate").asInt());
		case "event/adTapped":
		case "event/lastPage":
			synchronized (this) {
				return obj().put("received", ++events);
			}
		default: return null;
		}
	}

	/** www.comic-site.example: generated PNG images under /img/, a small HTML page for any other path. */
	Object site(Req r) throws IOException {
		Matcher m = IMAGE.matcher(r.path);
		if (m.matches()) {
			boolean banner = m.group(1).equals("banner");
			return new Body("image/png", png(banner ? 320 : 120, banner ? 100 : 170, m.group(2).hashCode()));
		}
		String title = r.path.replace("&", "&amp;").replace("<", "&lt;");
		StringBuilder links = new StringBuilder();
		if (r.path.equals("/url-dokuha-top")) {
			// the portal top: the catalog's comics, each a link of the app's scheme to its comic page
			for (ObjectNode c : comics) {
				links.append("<li><a href=\"comicreader://command/comic/").append(id(c)).append("\">")
						.append(c.path("comic_name").asText().replace("<", "&lt;")).append("</a></li>");
			}
		}
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
				+ "<body><h1>" + title + "</h1><p>Local stand-in page.</p><ul>" + links + "</ul></body></html>";
		return new Body("text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	ObjectNode comic(long id) {
		for (ObjectNode c : comics) {
			if (id(c) == id) {
				return c;
			}
		}
		return null;
	}

	/** The list shape of a comic (model/dto/Comic). */
	static ObjectNode item(ObjectNode c) {
		ObjectNode o = obj();
		for (String k : LIST_KEYS) {
			if (c.has(k)) {
				o.set(k, c.get(k));
			}
		}
		return o;
	}

	static ArrayNode items(List<ObjectNode> list) {
		ArrayNode a = MAPPER.createArrayNode();
		list.forEach(c -> a.add(item(c)));
		return a;
	}

	List<ObjectNode> where(Predicate<ObjectNode> filter, Comparator<ObjectNode> order) {
		return comics.stream().filter(filter).sorted(order).collect(Collectors.toList());
	}

	private ObjectNode info(String idText) {
		ObjectNode c = comic(id(idText));
		if (c == null) {
			return null;
		}
		ObjectNode o = c.deepCopy();
		List<String> internal = new ArrayList<>();
		o.fieldNames().forEachRemaining(k -> {
			if (k.startsWith("_")) {
				internal.add(k);
			}
		});
		o.remove(internal);
		o.set("comicVolumes", o.remove("volumes"));
		long category = category(c);
		o.set("similarComics", items(where(x -> x != c && category(x) == category, RANK)));
		o.set("newComics", items(where(x -> x != c, NEWEST).subList(0, Math.min(3, comics.size() - 1))));
		o.set("adlist", ads(id(c)));
		if (!o.has("dokuhaUserReview")) {
			o.putArray("dokuhaUserReview");
		}
		return o;
	}

	private ObjectNode top() {
		ObjectNode o = obj();
		o.set("banners", banners("top"));
		o.set("recomendComics", items(where(listed("recommend"), RANK)));
		o.set("popularComics", items(where(model(7), RANK)));
		o.set("newComics", items(where(c -> true, NEWEST)));
		o.set("soaringComics", items(where(c -> true, SOARING)));
		o.set("rankingComics", items(where(c -> true, RANK)));
		o.set("mensComics", items(where(this::mens, RANK)));
		o.set("ladiesComics", items(where(c -> !mens(c), RANK)));
		int i = 0;
		for (JsonNode f : data.get("features")) {
			o.set("featureSpaceComics_" + ++i, feature(f));
		}
		o.set("comicMasters", items(where(c -> true, NAME)));
		return o;
	}

	private ObjectNode storeTop() {
		Predicate<ObjectNode> store = model(3).or(model(5)).or(model(6));
		ObjectNode o = obj();
		o.set("banners", banners("store"));
		o.set("storeComics", items(where(store, RANK)));
		o.set("newComics", items(where(store, NEWEST)));
		o.set("soaringComics", items(where(store, SOARING)));
		o.set("mensComics", items(where(store.and(this::mens), RANK)));
		o.set("ladiesComics", items(where(store.and(c -> !mens(c)), RANK)));
		o.set("updateComics", items(where(store, NEWEST)));
		o.set("pickUpComicsInfo", feature(data.get("features").get(0)));
		return o;
	}

	private ObjectNode feature(JsonNode f) {
		ObjectNode o = obj().put("pickUpComicsTitle", f.get("title").asText()).put("spaceTitle", f.get("spaceTitle").asText());
		o.set("pickUpComics", items(byIds(f.get("ids"))));
		o.set("spaceComics", items(byIds(f.get("spaceIds"))));
		return o;
	}

	private List<ObjectNode> byIds(JsonNode ids) {
		List<ObjectNode> list = new ArrayList<>();
		ids.forEach(id -> list.add(comic(id.asLong())));
		list.removeIf(c -> c == null);
		return list;
	}

	/** GET /comic-masters?sort=&action=category|genre&target=&page=&per-page=&business_model_type=a,b */
	private ObjectNode list(Req r) {
		String action = r.param("action", "");
		long target = r.number("target", -1);
		Set<Integer> models = new HashSet<>();
		for (String s : r.param("business_model_type", "").split(",")) {
			if (!s.trim().isEmpty()) {
				models.add(Integer.parseInt(s.trim()));
			}
		}
		List<ObjectNode> all = where(c -> (models.isEmpty() || models.contains(c.path("business_model_type").asInt()))
				&& (!action.equals("category") || category(c) == target)
				&& (!action.equals("genre") || contains(c.get("_genres"), target)), order(r.param("sort", "")));
		int per = (int) Math.max(1, r.number("per-page", 12));
		int pages = Math.max(1, (all.size() + per - 1) / per);
		int page = (int) Math.min(Math.max(1, r.number("page", 1)), pages);
		ObjectNode o = obj();
		o.set("comicMasters", items(all.subList((page - 1) * per, Math.min(page * per, all.size()))));
		ObjectNode links = o.putObject("_links");
		links.putObject("self").put("href", pageUrl(r, page));
		links.putObject("first").put("href", pageUrl(r, 1));
		if (page > 1) {
			links.putObject("prev").put("href", pageUrl(r, page - 1));
		}
		if (page < pages) {
			links.putObject("next").put("href", pageUrl(r, page + 1));
		}
		links.putObject("last").put("href", pageUrl(r, pages));
		return o;
	}

	private static String pageUrl(Req r, int page) {
		Map<String, String> q = new LinkedHashMap<>(r.query);
		q.put("page", String.valueOf(page));
		return CAT + r.path + "?" + q.entrySet().stream()
				.map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
				.collect(Collectors.joining("&"));
	}

	private static Comparator<ObjectNode> order(String sort) {
		String s = sort.toLowerCase(Locale.ROOT);
		if (s.contains("name") || s.contains("title") || s.contains("kana")) {
			return NAME;
		}
		if (s.contains("new") || s.contains("recent") || s.contains("release") || s.contains("update") || s.contains("time")) {
			return NEWEST;
		}
		return s.contains("soar") ? SOARING : RANK;
	}

	/** Wait-free comics, a few per page; _links are plain strings and next is "" on the last page. */
	private ObjectNode waitFree(int page) {
		List<ObjectNode> all = where(model(7), RANK);
		int per = data.path("wait_free_per_page").asInt(10);
		int pages = Math.max(1, (all.size() + per - 1) / per);
		page = Math.min(Math.max(1, page), pages);
		ObjectNode o = obj();
		o.set("comicMasters", items(all.subList((page - 1) * per, Math.min(page * per, all.size()))));
		String base = CAT + "/comic-master/wait-free-comic?page=";
		o.putObject("_links").put("self", base + page).put("next", page < pages ? base + (page + 1) : "")
				.put("last", base + pages);
		return o;
	}

	private ObjectNode search(String query) {
		String q = query.trim().toLowerCase(Locale.ROOT);
		List<ObjectNode> found = where(c -> !q.isEmpty() && (c.get("comic_name").asText().toLowerCase(Locale.ROOT).contains(q)
				|| c.get("name").asText().contains(q) || c.get("furigana").asText().contains(q)
				|| c.get("authors").findValuesAsText("name").stream().anyMatch(a -> a.toLowerCase(Locale.ROOT).contains(q))), RANK);
		ObjectNode o = obj().put("notFound", found.isEmpty());
		o.set("comicMasters", items(found));
		return o;
	}

	/** Banners whose "tabs" name this tab (top, store, a category id or a tab name), in priority order. */
	private ArrayNode banners(String tab) {
		ArrayNode a = MAPPER.createArrayNode();
		for (JsonNode b : data.get("banners")) {
			if (contains(b.get("tabs"), tab)) {
				a.addObject().put("priority", b.get("priority").asLong()).put("image_url", IMG + b.get("image").asText() + ".png")
						.put("url", b.get("url").asText());
			}
		}
		return a;
	}

	private ArrayNode ads(long comicId) {
		ArrayNode a = MAPPER.createArrayNode();
		for (JsonNode ad : service.get("appInfo").get("adinfo")) {
			if (ad.get("comic_master_id").asLong() == comicId) {
				a.add(ad);
			}
		}
		return a;
	}

	/** Men's comics: Shonen (1), Seinen (4) and the men's ranking category (7); the rest are women's (8 among them). */
	private boolean mens(ObjectNode c) {
		long category = category(c);
		return category == 1 || category == 4 || category == 7;
	}

	private static Predicate<ObjectNode> listed(String list) {
		return c -> contains(c.get("_lists"), list);
	}

	private static Predicate<ObjectNode> model(int type) {
		return c -> c.path("business_model_type").asInt() == type;
	}

	private static boolean contains(JsonNode array, Object value) {
		for (JsonNode n : array) {
			if (n.asText().equals(String.valueOf(value))) {
				return true;
			}
		}
		return false;
	}

	private static long category(ObjectNode c) {
		return c.path("category").path("category_master_id").asLong();
	}

	static long id(ObjectNode c) {
		return c.get("comic_master_id").asLong();
	}

	static long id(String text) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return Long.MIN_VALUE;
		}
	}

	static ObjectNode obj() {
		return MAPPER.createObjectNode();
	}

	/** A volume archive: pages 001.png ... as a zip, ZipCrypto-encrypted with the comic's password if it has one. */
	private static byte[] archive(long volumeId, int pages, String password) throws Exception {
		if (password.isEmpty()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				for (int p = 1; p <= pages; p++) {
					zip.putNextEntry(new ZipEntry(String.format("%03d.png", p)));
					zip.write(png(240, 340, volumeId * 31 + p));
					zip.closeEntry();
				}
			}
			return out.toByteArray();
		}
		File file = File.createTempFile("stub-volume", ".zip");
		file.delete();
		try {
			ZipFile zip = new ZipFile(file);
			for (int p = 1; p <= pages; p++) {
				ZipParameters params = new ZipParameters();
				params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
				params.setEncryptFiles(true);
				params.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
				params.setPassword(password);
				params.setFileNameInZip(String.format("%03d.png", p));
				params.setSourceExternalStream(true);
				zip.addStream(new ByteArrayInputStream(png(240, 340, volumeId * 31 + p)), params);
			}
			return Files.readAllBytes(file.toPath());
		} finally {
			file.delete();
		}
	}

	/** A striped PNG whose colour follows the seed, so pages and covers differ. */
	static byte[] png(int width, int height, long seed) throws IOException {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		int color = 0x303030 | (int) ((seed * 0x9E3779B1L) & 0xCFCFCF);
		int stripe = 8 + (int) Math.floorMod(seed, 24);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				img.setRGB(x, y, (y / stripe) % 2 == 0 ? color : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
