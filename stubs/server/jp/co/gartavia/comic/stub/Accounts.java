/*
 * Stand-in for the app's account servers, outside code: store (guest) accounts with points and
 * purchases, member users, SNS/point rewards and takeover ticket accounts, kept in memory for the
 * local test servers (see StubServers).
 */
package jp.co.gartavia.comic.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import jp.co.gartavia.comic.stub.StubServers.Req;
import jp.co.gartavia.comic.stub.StubServers.Status;

import static jp.co.gartavia.comic.stub.Catalog.obj;
import static jp.co.gartavia.comic.stub.StubServers.MAPPER;

/** Store host (STO), member host (SVC), reward host (APP), reader host (RDR) and the account routes of RT. */
public final class Accounts {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** A store (guest) account: free and purchased points, bought/rented volumes, wait-free reads. */
	static final class Store {
		final String id;
		double free;
		double paid;
		String password = "";
		final List<ObjectNode> history = new ArrayList<>();
		final Map<String, ArrayNode> volumes = new LinkedHashMap<>();
		final List<ObjectNode> readDays = new ArrayList<>();
		final Set<String> orders = new TreeSet<>();

		Store(String id, double free) {
			this.id = id;
			this.free = free;
			for (String kind : new String[] {"store", "rental", "part", "storeEx", "rentalEx", "partEx"}) {
				volumes.put(kind, MAPPER.createArrayNode());
			}
		}
	}

	/** A member user. */
	static final class Member {
		final long id;
		final String mail;
		final String password;
		String storeAccountId;
		int loginFlag;
		double point;
		final List<Long> keep = new ArrayList<>();
		final List<Long> shelf = new ArrayList<>();
		final List<ObjectNode> history = new ArrayList<>();
		final Map<String, LocalDate> shared = new HashMap<>();
		final Map<String, Integer> items = new HashMap<>();

		Member(long id, String mail, String password) {
			this.id = id;
			this.mail = mail;
			this.password = password;
		}
	}

	/** A takeover account holding reading tickets. */
	static final class Takeover {
		final String password;
		String mail = "";
		int items;
		final ArrayNode log = MAPPER.createArrayNode();

		Takeover(String password) {
			this.password = password;
		}
	}

	private final Catalog catalog;
	private final JsonNode service;
	final Map<String, Store> stores = new HashMap<>();
	final Map<Long, Member> members = new HashMap<>();
	final Map<String, Takeover> takeovers = new HashMap<>();
	private long nextId = 1;

	Accounts(Catalog catalog, JsonNode service) {
		this.catalog = catalog;
		this.service = service;
	}

	/** api.manga-app.example */
	synchronized Object store(Req r) {
		String[] p = r.path.substring(1).split("/");
		if (p.length == 3 && p[0].equals("store-users") && p[1].equals("account")) {
			return points(account(p[2]));
		}
		if (p.length == 2 && p[0].equals("store-point-transactions")) {
			return MAPPER.createArrayNode().addAll(account(p[1]).history);
		}
		if (p.length == 3 && p[0].equals("store-users") && p[1].equals("volumes")) {
			return MAPPER.valueToTree(account(p[2]).volumes);
		}
		Store s = r.post() && !r.path.equals("/store-user/create") ? account(r.param("account_id", "")) : null;
		switch (r.path) {
		case "/store-user/create":
			return obj().put("account_id", newStore().id);
		case "/store-user/point-add":
			double add = service.path("add_points").path(r.param("add_type", "normal")).asDouble(1);
			s.free += add;
			log(s, 0, add, "add", "Reward");
			return points(s);
		case "/comic-list/buy":
			return buy(s, r.number("comic_id", -1), "8".equals(r.param("operation_detail_id", "")) ? "part" : "store");
		case "/comic-list/rental":
			return buy(s, r.number("comic_id", -1), "rental");
		case "/store-user/password":
			s.password = r.param("password", "");
			return obj().put("account_id", s.id);
		case "/store-user/data-import":
			Store from = stores.get(r.param("importAccountId", ""));
			if (from == null) {
				throw new Status(403, "No account with this ID");
			}
			// the app sends the SHA-256 of the password that the account set (store-user/password)
			if (!r.param("password", "").equals(sha256Hex(from.password))) {
				throw new Status(403, "The account ID or password is wrong");
			}
			// the member linked to the imported account comes along
			return login(members.values().stream().filter(x -> from.id.equals(x.storeAccountId)).findFirst().orElse(null), from);
		case "/comic-list/read-day":
			return readDay(s, r.number("comic_master_id", -1), r.number("comic_id", -1));
		case "/store-purchase":
			ObjectNode o = obj();
			o.set("store_item", service.get("store_items"));
			o.set("items", service.get("store_items"));
			o.set("storeBannerThumbnailUrl", service.get("store_banner_thumbnails"));
			return o;
		case "/store-purchase/item":
			for (JsonNode item : service.get("store_items")) {
				if (item.get("item_id").asText().equals(r.param("item_id", "")) && s.orders.add(r.param("orderId", ""))) {
					s.paid += item.get("point").asDouble();
					log(s, 0, item.get("point").asDouble(), "add", "Point purchase");
				}
			}
			return points(s);
		default:
			return null;
		}
	}

	/** api.comic-service.example */
	synchronized Object member(Req r) {
		if (r.path.startsWith("/dokuha-users/keep-comic/")) {
			Member m = members.get(Catalog.id(r.path.substring(25)));
			if (m == null) {
				return null;
			}
			ObjectNode o = obj();
			o.putArray("ids");
			o.set("shelf_ids", MAPPER.valueToTree(m.shelf));
			o.set("keep", Catalog.items(comics(m.keep)));
			o.set("shelf", Catalog.items(comics(m.shelf)));
			return o;
		}
		switch (r.path) {
		case "/dokuha-users/create":
			String mail = r.param("mail_address", "");
			if (mail.isEmpty() || find(mail) != null) {
				throw new Status(403, mail.isEmpty() ? "Enter an e-mail address" : "This address is already registered");
			}
			Member m = new Member(1001 + members.size(), mail, r.param("password", ""));
			m.point = service.path("new_member_points").asDouble();
			service.path("new_member_keep").forEach(id -> m.keep.add(id.asLong()));
			service.path("new_member_shelf").forEach(id -> m.shelf.add(id.asLong()));
			Store s = r.param("store_account_id", "").isEmpty() ? newStore() : account(r.param("store_account_id", ""));
			m.storeAccountId = s.id;
			members.put(m.id, m);
			return login(m, s);
		case "/dokuha-users/login":
			String key = r.param("mail_address", "");
			Member user = find(key.isEmpty() ? r.param("dokuha_user_id", "") : key);
			String password = r.param("password", "");
			if (user == null || !(password.equals(user.password) || password.equals(sha256Hex(user.password)))) {
				throw new Status(403, "The e-mail address or password is wrong");
			}
			if (!r.param("store_account_id", "").isEmpty()) {
				user.storeAccountId = account(r.param("store_account_id", "")).id;
			}
			return login(user, account(user.storeAccountId));
		case "/dokuha-users/ex-login":
			Member ex = find(r.param("dokuha_user_id", ""));
			if (ex == null) {
				throw new Status(403, "Unknown user");
			}
			ex.loginFlag = 1;
			return obj().put("app_login_flag", ex.loginFlag);
		case "/users/delete-shelf":
			Member owner = members.get(r.number("dokuha_user_id", -1));
			if (owner == null) {
				throw new Status(403, "Unknown user");
			}
			owner.shelf.remove(Long.valueOf(r.number("comic_master_id", -1)));
			return obj().set("shelf_ids", MAPPER.valueToTree(owner.shelf));
		case "/apps/info":
			return obj();
		default:
			return null;
		}
	}

	/** api.comic-app.example: rewards after an ad movie. */
	synchronized Object reward(Req r) {
		switch (r.path) {
		case "/store-user/recover-read-comic":
			// the movie lifts today's wait for this comic
			Store s = account(r.param("account_id", ""));
			long comic = r.number("comic_master_id", -1);
			s.readDays.removeIf(d -> d.get("comic_master_id").asLong() == comic && d.get("date").asText().equals(today()));
			return obj().put("account_id", s.id);
		case "/member-user/recover-read-comic":
			Member m = knownMember(r);
			return obj().put("dokuhaUserId", m.id).put("mailAddress", m.mail).put("appLoginFlag", m.loginFlag);
		case "/member-users/point-add":
			Member u = knownMember(r);
			addMemberPoint(u, service.path("add_points").path("normal").asDouble(1), "Reward");
			return obj().put("dokuha_user_id", u.id).put("point", u.point);
		default:
			return null;
		}
	}

	/** api.reader.example */
	synchronized Object reader(Req r) {
		if (!r.path.equals("/reader-users/reset-password")) {
			return null;
		}
		if (find(r.param("mail_address", "")) == null) {
			throw new Status(404, "Address not found");
		}
		return obj().put("mail_address", r.param("mail_address", ""));
	}

	/** Account routes of 3.test.api.sample.example/?r=... */
	synchronized Object route(Req r) {
		String route = r.param("r", "");
		if (route.startsWith("appUserMaster/")) {
			return takeover(route.substring(14), r);
		}
		Member m = members.get(r.number("dokuha_user_id", -1));
		long id = m == null ? -1 : m.id;
		JsonNode sns = service.get("sns");
		switch (route) {
		case "point/getStatusTwitter":
		case "point/getStatusFacebook":
			String net = route.substring(15);
			boolean sharable = m != null && !LocalDate.now(ZoneOffset.UTC).equals(m.shared.get(net));
			long next = LocalDate.now(ZoneOffset.UTC).plusDays(sharable ? 0 : 1).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
			return obj().put("dokuha_user_id", id).put("is_sharable", sharable).put("sharable_date", next)
					.put("point", sns.get("point").asDouble()).put("share_message", sns.get("share_message").asText())
					.put("share_url", sns.get("share_url").asText());
		case "point/addByTwitter":
		case "point/addByFacebook":
			String by = route.substring(11);
			if (m == null || LocalDate.now(ZoneOffset.UTC).equals(m.shared.put(by, LocalDate.now(ZoneOffset.UTC)))) {
				return obj().put("dokuha_user_id", -1).put("point", 0);
			}
			addMemberPoint(m, sns.get("point").asDouble(), "Shared on " + by);
			return obj().put("dokuha_user_id", id).put("point", m.point);
		case "Point/transactionHistory":
			return obj().set("history", MAPPER.createArrayNode().addAll(m == null ? List.of() : m.history));
		case "amazon/getGiftCodeCount":
			return service.get("gift_codes");
		case "point/changeAmazonGiftCode":
			for (JsonNode gift : service.get("gift_codes")) {
				if (gift.get("amazon_gift_type_master_id").asLong() == r.number("amazon_gift_type_master_id", -1)) {
					return spend(m, gift.get("point").asDouble(), "Gift code");
				}
			}
			return spend(null, 0, "");
		case "item/info":
			return service.get("exchange_items");
		case "point/premiumItem":
			String itemId = r.param("item_id", "");
			JsonNode item = service.get("exchange_items").get(itemId);
			ObjectNode o = spend(item == null ? null : m, item == null ? 0 : item.get("point").asDouble(), "Item " + itemId);
			return o.put("item_num", o.get("dokuha_user_id").asLong() < 0 ? 0 : m.items.merge(itemId, 1, Integer::sum));
		case "point/current":
			return obj().put("dokuha_user_id", id).put("point", m == null ? 0 : m.point);
		case "point/expiring":
			return obj().put("dokuha_user_id", id).put("point", 0);
		default:
			return null;
		}
	}

	/** C14: comics with bought (store) and rented (rental) volumes of an account. */
	synchronized ObjectNode purchased(String accountId) {
		Store s = account(accountId);
		ObjectNode o = obj();
		o.set("store", Catalog.items(comicsOf(s.volumes.get("store"), s.volumes.get("part"))));
		o.set("rental", Catalog.items(comicsOf(s.volumes.get("rental"))));
		return o;
	}

	/** C3: today's wait-free reads of a comic (by master id or volume id). */
	synchronized ObjectNode waitComics(String accountId, long comicId) {
		ArrayNode list = MAPPER.createArrayNode();
		for (ObjectNode d : account(accountId).readDays) {
			if (d.get("comic_master_id").asLong() == comicId || d.get("comic_id").asLong() == comicId) {
				list.add(d);
			}
		}
		return (ObjectNode) obj().set("waitComic", list);
	}

	private ObjectNode buy(Store s, long volumeId, String kind) {
		ObjectNode volume = catalog.volumes.get(volumeId);
		if (volume == null) {
			throw new Status(404, "No such volume");
		}
		double price = volume.get(kind.equals("rental") ? "rental_point" : "point").asDouble();
		if (price < 0) {
			throw new Status(403, kind.equals("rental") ? "This volume cannot be rented" : "This volume is not for sale");
		}
		String since = LocalDateTime.now(ZoneOffset.UTC).minusHours(kind.equals("rental") ? 48 : 1000000).format(TIME);
		for (JsonNode p : s.volumes.get(kind)) {
			if (p.get("comic_id").asLong() == volumeId && p.get("create_date_text").asText().compareTo(since) > 0) {
				return points(s);
			}
		}
		if (price > s.free + s.paid) {
			throw new Status(403, "Not enough points");
		}
		double fromFree = Math.min(price, s.free);
		s.free -= fromFree;
		s.paid -= price - fromFree;
		s.volumes.get(kind).addObject().put("comic_id", volumeId).put("create_date_text", LocalDateTime.now(ZoneOffset.UTC).format(TIME));
		log(s, volumeId, price, "delete", kind.equals("rental") ? "Rental" : "Purchase");
		return points(s);
	}

	private ObjectNode readDay(Store s, long comicMasterId, long comicId) {
		boolean known = false;
		for (ObjectNode d : s.readDays) {
			known |= d.get("comic_id").asLong() == comicId && d.get("date").asText().equals(today());
		}
		if (!known) {
			s.readDays.add(obj().put("date", today()).put("comic_id", comicId).put("comic_master_id", comicMasterId)
					.put("ad_movie_count", 0));
		}
		return waitComics(s.id, comicMasterId);
	}

	private ObjectNode spend(Member m, double point, String detail) {
		if (m == null || point > m.point) {
			return obj().put("dokuha_user_id", -1).put("point", m == null ? 0 : m.point);
		}
		m.point -= point;
		m.history.add(obj().put("point_transaction_id", m.history.size() + 1).put("point", point)
				.put("operation_type", "delete").put("operation_detail", detail).put("create_date", now()));
		return obj().put("dokuha_user_id", m.id).put("point", m.point);
	}

	private void addMemberPoint(Member m, double point, String detail) {
		m.point += point;
		m.history.add(obj().put("point_transaction_id", m.history.size() + 1).put("point", point)
				.put("operation_type", "add").put("operation_detail", detail).put("create_date", now()));
	}

	/** appUserMaster/*: envelope {statuscode, data}; a wrong password answers statuscode 403 with data {}. */
	private ObjectNode takeover(String action, Req r) {
		String userId = r.param("user_id", "");
		Takeover t = takeovers.get(userId);
		if (t == null && action.equals("itemLog") && !userId.isEmpty()) {
			t = new Takeover(r.param("password", ""));
			takeovers.put(userId, t);
		}
		boolean ok = t != null && t.password.equals(r.param("password", ""));
		ObjectNode data = obj();
		if (action.equals("exists")) {
			data.put("exists", ok);
		} else if (!ok) {
			return (ObjectNode) obj().put("statuscode", 403).set("data", data);
		} else if (action.equals("itemLog")) {
			int num = (int) r.number("item_num", 0);
			int type = (int) r.number("action_type", 0);
			t.items = type == 3 ? num : type == 2 ? Math.max(0, t.items - num) : t.items + num;
			t.log.addObject().put("item_id", r.param("item_id", "")).put("item_num", num).put("action_type", type)
					.put("item_log_date", r.param("item_log_date", now())).put("create_date", now());
			data.put("item_num", t.items);
		} else if (action.equals("swap")) {
			Takeover old = takeovers.get(r.param("old_id", ""));
			if (old != null && old != t && old.password.equals(r.param("old_pass", ""))) {
				t.items += old.items;
				t.log.addAll(old.log);
				takeovers.remove(r.param("old_id", ""));
			}
			t.mail = r.param("mail_address", t.mail);
			data.put("item_num", t.items);
		} else if (action.equals("email")) {
			t.mail = r.param("mail_address", "");
			data.put("mail_address", t.mail);
		} else if (action.equals("history")) {
			data.set("item_log", t.log);
		} else if (action.equals("item")) {
			data.put("item_num", t.items);
		} else {
			return null;
		}
		return (ObjectNode) obj().put("statuscode", 200).set("data", data);
	}

	/** Store points; all eight point keys plus account_id and totalPoint. */
	private static ObjectNode points(Store s) {
		return obj().put("account_id", s.id).put("currentPoint", s.free).put("purchasePoint", s.paid)
				.put("expiringPoint", 0.0).put("expiringPurchasePoint", 0.0).put("webCurrentPoint", 0.0)
				.put("webPurchasePoint", 0.0).put("webExpiringPoint", 0.0).put("webExpiringPurchasePoint", 0.0)
				.put("totalPoint", s.free + s.paid);
	}

	private static ObjectNode login(Member m, Store s) {
		ObjectNode o = obj();
		if (m == null) {
			o.putNull("dokuhaUser");
		} else {
			o.putObject("dokuhaUser").put("dokuha_user_id", m.id).put("mail_address", m.mail).put("app_login_flag", m.loginFlag)
					.put("point", m.point);
		}
		o.set("storeUser", points(s));
		return o;
	}

	private Store newStore() {
		Store s = new Store("SA" + (100000 + nextId++), service.path("new_store_account_points").asDouble());
		stores.put(s.id, s);
		return s;
	}

	/** The store account of this id; an id this server has not seen (e.g. after a restart) is opened anew. */
	private Store account(String id) {
		if (id.isEmpty()) {
			throw new Status(403, "No store account");
		}
		return stores.computeIfAbsent(id, k -> new Store(k, service.path("new_store_account_points").asDouble()));
	}

	private Member knownMember(Req r) {
		Member m = members.get(r.number("dokuha_user_id", -1));
		if (m == null) {
			throw new Status(403, "Unknown user");
		}
		return m;
	}

	/** A member by e-mail address or by id. */
	private Member find(String key) {
		for (Member m : members.values()) {
			if (m.mail.equalsIgnoreCase(key) || String.valueOf(m.id).equals(key)) {
				return m;
			}
		}
		return null;
	}

	private List<ObjectNode> comics(List<Long> ids) {
		List<ObjectNode> list = new ArrayList<>();
		for (Long id : ids) {
			if (catalog.comic(id) != null) {
				list.add(catalog.comic(id));
			}
		}
		return list;
	}

	private List<ObjectNode> comicsOf(ArrayNode... bought) {
		List<Long> ids = new ArrayList<>();
		for (ArrayNode list : bought) {
			for (JsonNode p : list) {
				long id = Catalog.id(catalog.comicOfVolume.get(p.get("comic_id").asLong()));
				if (!ids.contains(id)) {
					ids.add(id);
				}
			}
		}
		return comics(ids);
	}

	private static void log(Store s, long volumeId, double point, String type, String detail) {
		s.history.add(obj().put("comic_id", volumeId).put("point", point).put("operation_type", type)
				.put("storeTransactionDetailString", detail).put("create_date_text", today()));
	}

	private static String today() {
		return LocalDate.now(ZoneOffset.UTC).toString();
	}

	private static String now() {
		return LocalDateTime.now(ZoneOffset.UTC).format(TIME);
	}

	private static String sha256Hex(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
