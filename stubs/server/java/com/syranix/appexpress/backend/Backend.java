/*
 * Stand-in for the app's backend: the in-memory store behind BackendServer and one method per endpoint of
 * interfaces/ApiSyranixService. Seeded from stubs/server/seed.json.
 */
package com.syranix.appexpress.backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

public class Backend {

	static final long TOKEN_LIFETIME = 3600;   // seconds
	static final int COMMENTS_PAGE_SIZE = 10;
	static final int NOTIFICATIONS_PAGE_SIZE = 10;   // when the request names no limit (the app's first page)

	// ---- data (field names as in seed.json) ----
	static class User { String id, nick, pictureUrl, externalProfileUrl, loginType, providerId; int state; }
	static class Category { String keyword, label, icon, language, color; }
	static class Coll {
		String id, title, category, locale, theme, hashtag, friendlyUrlName, icon72, icon512, description, suggestionGuide,
				isApproved, owner;
		long updateTime;
		Set<String> collaborators, subscribers;
		List<Post> posts;
	}
	static class Post {
		String id, applicationId, type, text, source, author, imageUrl, thumbUrl, contributor, contributorSource;
		int width, height;
		boolean isAnimated;
		long updateTime;
		String[] tags;
		Set<String> favs;
	}
	static class Comment { String id, postId, user, text; long creationTime; }
	static class Notif { String id, receiver, userId, eventType, applicationId, postId, suggestionId, iconUrl, title, description; }
	static class Startup { String message, title, yesoption, nooption, exiturl; }
	static class Seed {
		List<User> users; List<Category> categories; List<String> highlighted; List<Coll> collections;
		List<Comment> comments; List<Notif> notifications; Startup startupMessage;
	}

	/** An HTTP answer: status, reason phrase and JSON body. */
	static class Reply {
		final int status; final String reason; final String body;
		Reply(int status, String reason, String body) { this.status = status; this.reason = reason; this.body = body; }
	}

	private final Gson gson = new Gson();
	private final SecureRandom random = new SecureRandom();
	private final String baseUrl;
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, Coll> collections = new LinkedHashMap<>();
	private final Map<String, Post> posts = new HashMap<>();
	private final List<Category> categories;
	private final List<String> highlighted;
	private final List<Comment> comments;
	private final List<Notif> notifications;
	private final Set<String> openedNotifications = new HashSet<>();
	private final Map<String, JsonObject> pushRegistrations = new LinkedHashMap<>();   // by push token
	private final Map<String, String[]> accessTokens = new HashMap<>();   // token -> {userId, expiry}
	private final Map<String, String> refreshTokens = new HashMap<>();    // token -> userId
	private Startup startup;
	private long lastId;

	Backend(String seedJson, String baseUrl) {
		this.baseUrl = baseUrl;
		Seed seed = gson.fromJson(seedJson, Seed.class);
		for (User u : seed.users) users.put(u.id, u);
		for (Coll c : seed.collections) {
			collections.put(c.id, c);
			c.posts.sort(Comparator.comparingLong((Post p) -> p.updateTime).reversed());   // newest first
			for (Post p : c.posts) {
				p.applicationId = c.id;
				if (p.favs == null) p.favs = new LinkedHashSet<>();
				if (p.tags == null) p.tags = new String[0];
				posts.put(p.id, p);
			}
		}
		categories = seed.categories;
		highlighted = seed.highlighted;
		comments = new ArrayList<>(seed.comments);
		notifications = new ArrayList<>(seed.notifications);
		startup = seed.startupMessage;
		for (String id : users.keySet()) lastId = Math.max(lastId, Long.parseLong(id));
		for (Comment c : comments) lastId = Math.max(lastId, Long.parseLong(c.id));
	}

	// ---- what tests look at or set ----

	public synchronized void setStartupMessage(String title, String message, String yesOption, String noOption, String exitUrl) {
		startup = new Startup();
		startup.title = title; startup.message = message; startup.yesoption = yesOption; startup.nooption = noOption;
		startup.exiturl = exitUrl;
	}

	/** Adds text posts "Post 1".."Post n" to a collection, as if just posted (newer than its others and than now). */
	public synchronized void addTextPosts(String collectionId, int count) {
		Coll c = collections.get(collectionId);
		long newest = Math.max(updateTime(c), now());
		for (int i = 1; i <= count; i++) {
			Post p = new Post();
			p.id = newId();
			p.applicationId = c.id;
			p.type = "T";
			p.text = "Post " + i;
			p.updateTime = newest + i;
			p.tags = new String[0];
			p.favs = new LinkedHashSet<>();
			c.posts.add(0, p);   // newest first
			posts.put(p.id, p);
		}
	}

	public synchronized List<String> commentTexts(String postId) {
		return commentsOf(postId).stream().map(c -> c.text).collect(Collectors.toList());
	}

	public synchronized Set<String> subscribers(String collectionId) { return new HashSet<>(collections.get(collectionId).subscribers); }

	public synchronized Set<String> favourites(String postId) { return new HashSet<>(posts.get(postId).favs); }

	public synchronized List<JsonObject> pushRegistrations() { return new ArrayList<>(pushRegistrations.values()); }

	public synchronized Set<String> openedNotifications() { return new HashSet<>(openedNotifications); }

	// ---- requests ----

	synchronized Reply handle(String path, String bearer, String body) {
		JsonObject req = body.trim().isEmpty() ? new JsonObject() : new JsonParser().parse(body).getAsJsonObject();
		User me = userFor(bearer);
		switch (path) {
			case "/oauth": return oauth(req);
			case "/v2/startup": return ok(startup != null ? startup : new JsonObject());
			case "/v2/user/profile":
				return me == null ? unauthorized() : ok(map("id", me.id, "nick", me.nick, "pictureUrl", me.pictureUrl));
			case "/v2/user/public/subscriptions": return publicSubscriptions(str(req, "id"));
			case "/v2/user/subscriptions":
				return me == null ? unauthorized() : ok(map("subscriptions", subscriptionsOf(me.id)));
			case "/v2/user/toggleSubscription": {
				Coll c = collections.get(str(req, "collectionId"));
				return me == null ? unauthorized() : toggle(c == null ? null : c.subscribers, me.id, str(req, "subscribeOn"));
			}
			case "/v2/user/toggleFavorite": {
				Post p = posts.get(str(req, "postId"));
				return me == null ? unauthorized() : toggle(p == null ? null : p.favs, me.id, str(req, "favOn"));
			}
			case "/v2/collections/update": return update(req);
			case "/v2/collections/checkNew": return checkNew(req);
			case "/v2/collections/interactions": return interactions(req, me);
			case "/v2/collections/search": return search(str(req, "searchTerm"));
			case "/v2/collections/discovery": return discovery();
			case "/v2/collections/by-category":
				return ok(map("collections", summaries(collectionsOf(str(req, "keyword")))));
			case "/v2/collections/post": return postData(str(req, "postId"), me);
			case "/v2/comments/list": return posts.containsKey(str(req, "postId"))
					? ok(commentsPage(str(req, "postId"), intOf(req, "page", 1))) : notFound();
			case "/v2/comments/add": return addComment(req, me);
			case "/v2/notifications/list": return me == null ? unauthorized() : notificationsList(req, me);
			case "/v2/notifications/count": return me == null ? unauthorized()
					: ok(map("count", String.valueOf(notificationsOf(me.id).stream()
							.filter(n -> !openedNotifications.contains(n.id)).count())));
			case "/v2/notifications/push-opened": return pushOpened(str(req, "notificationId"));
			case "/v2/pushRegistration": return pushRegistration(req, me);
			default: return new Reply(404, "Not Found", "{\"error\":\"unknown endpoint\"}");
		}
	}

	/** Password grant (login through a social network: username = the network's user id) and refresh grant. */
	private Reply oauth(JsonObject req) {
		String grant = str(req, "grant_type");
		if (str(req, "client_id") == null) return error(400, "invalid_client");
		if ("password".equals(grant)) {
			String type = str(req, "loginType"), username = str(req, "username");
			if (type == null || username == null || str(req, "password") == null) return error(400, "invalid_request");
			User user = users.values().stream().filter(u -> type.equals(u.loginType) && username.equals(u.providerId))
					.findFirst().orElse(null);
			if (user == null) {
				user = new User();
				user.id = newId();
				user.nick = type + "_" + user.id;
				user.pictureUrl = baseUrl + "/img/user" + user.id + ".png";
				user.state = 1;
				user.loginType = type;
				user.providerId = username;
				users.put(user.id, user);
			}
			String refreshToken = newToken();
			refreshTokens.put(refreshToken, user.id);
			Map<String, Object> answer = issueAccessToken(user.id);
			answer.put("refresh_token", refreshToken);
			return ok(answer);
		}
		if ("refresh_token".equals(grant)) {
			String userId = refreshTokens.get(str(req, "refresh_token"));
			return userId == null ? error(400, "invalid_grant") : ok(issueAccessToken(userId));
		}
		return error(400, "unsupported_grant_type");
	}

	private Map<String, Object> issueAccessToken(String userId) {
		String token = newToken();
		accessTokens.put(token, new String[] { userId, String.valueOf(now() + TOKEN_LIFETIME) });
		return map("access_token", token, "token_type", "Bearer", "expires_in", TOKEN_LIFETIME);
	}

	private User userFor(String bearer) {
		String[] entry = bearer == null ? null : accessTokens.get(bearer);
		return entry == null || Long.parseLong(entry[1]) <= now() ? null : users.get(entry[0]);
	}

	private Reply publicSubscriptions(String userId) {
		User u = userId == null ? null : users.get(userId);
		if (u == null) return error(422, "Unprocessable Entity");
		List<Map<String, Object>> subs = subscriptionsOf(u.id);
		return ok(map("id", u.id, "nick", u.nick, "pictureUrl", u.pictureUrl, "state", u.state,
				"externalProfileUrl", u.externalProfileUrl, "countSubscriptions", subs.size(), "subscriptions", subs));
	}

	private List<Map<String, Object>> subscriptionsOf(String userId) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Coll c : collections.values()) {
			if (c.subscribers.contains(userId)) {
				list.add(map("applicationId", c.id, "applicationTitle", c.title, "logo", c.icon72,
						"updateTime", String.valueOf(updateTime(c)), "subscriptor", userId,
						"owner", c.owner, "ownerNick", users.get(c.owner).nick));
			}
		}
		return list;
	}

	/** Subscriptions and favourites: flag "1" adds the user to the set, "0" takes them out. */
	private Reply toggle(Set<String> set, String userId, String flag) {
		if (set == null) return ok(map("success", false));
		if ("1".equals(flag)) set.add(userId); else set.remove(userId);
		return ok(map("success", true));
	}

	/** One collection and a page of its posts: by post, since a time, or from/limit (optionally one tag). */
	private Reply update(JsonObject req) {
		String postId = str(req, "post");
		Post byPost = postId == null ? null : posts.get(postId);
		Coll c = collections.get(byPost != null ? byPost.applicationId : str(req, "app"));
		if (c == null || (postId != null && byPost == null)) return notFound();
		List<Post> list;
		if (byPost != null) {
			list = Collections.singletonList(byPost);
		} else {
			list = postsOf(c, str(req, "filterTag"));
			String since = str(req, "updatesSince");
			if (since != null) {
				long time = Long.parseLong(since);
				list = list.stream().filter(p -> p.updateTime > time).collect(Collectors.toList());
			}
			list = page(list, intOf(req, "from", 0), intOf(req, "limit", list.size()));
		}
		Map<String, Object> quotes = new LinkedHashMap<>();
		for (Post p : list) quotes.put(p.id, quote(p));
		return ok(map("applications", Collections.singletonList(appDetails(c)), "quotes", quotes));
	}

	private Map<String, Object> appDetails(Coll c) {
		User owner = users.get(c.owner);
		return map("applicationId", c.id, "applicationTitle", c.title, "locale", c.locale, "theme", c.theme,
				"hashtag", c.hashtag, "friendlyUrlName", c.friendlyUrlName, "icon72", c.icon72, "icon512", c.icon512,
				"updateTime", updateTime(c), "isApproved", c.isApproved, "description", c.description,
				"suggestionGuide", c.suggestionGuide, "collaboratorsCount", c.collaborators.size(),
				"subscriptorsCount", c.subscribers.size(), "owner", c.owner,
				"ownerNick", owner == null ? null : owner.nick, "ownerAvatar", owner == null ? null : owner.pictureUrl);
	}

	private Map<String, Object> quote(Post p) {
		Map<String, Object> q = map("id", p.id, "applicationId", p.applicationId, "type", p.type, "text", p.text,
				"source", p.source, "author", p.author, "imageUrl", p.imageUrl, "thumbUrl", p.thumbUrl,
				"width", p.width, "height", p.height, "isAnimated", p.isAnimated, "canonicalPostUrl", postUrl(p),
				"updateTime", p.updateTime, "tags", p.tags);
		User contributor = p.contributor == null ? null : users.get(p.contributor);
		if (contributor != null) {
			q.putAll(map("contributor", contributor.id, "contributorNick", contributor.nick,
					"contributorAvatar", contributor.pictureUrl, "contributorState", contributor.state,
					"contributorSource", p.contributorSource));
		}
		return q;
	}

	/** Counts, per collection, the posts newer than the time the app sends for it. */
	private Reply checkNew(JsonObject req) {
		Map<String, String> news = new LinkedHashMap<>();
		JsonObject apps = req.has("apps") && req.get("apps").isJsonObject() ? req.getAsJsonObject("apps") : new JsonObject();
		for (Map.Entry<String, JsonElement> e : apps.entrySet()) {
			Coll c = collections.get(e.getKey());
			if (c == null) continue;
			long since = e.getValue().isJsonNull() ? 0 : Long.parseLong(e.getValue().getAsString());
			news.put(c.id, String.valueOf(c.posts.stream().filter(p -> p.updateTime > since).count()));
		}
		return ok(map("news", news));
	}

	/** Favourites (f), comments (c) and the user's own favourite (uf) for the posts of one page. */
	private Reply interactions(JsonObject req, User me) {
		Coll c = collections.get(str(req, "app"));
		if (c == null) return notFound();
		List<Post> list = postsOf(c, str(req, "filterTag"));
		List<Map<String, Object>> results = new ArrayList<>();
		for (Post p : page(list, intOf(req, "from", 0), intOf(req, "limit", list.size()))) {
			results.add(map("id", p.id, "f", p.favs.size(), "c", commentsOf(p.id).size(),
					"uf", me != null && p.favs.contains(me.id) ? 1 : 0));
		}
		return ok(map("results", results));
	}

	private Reply search(String term) {
		String t = term == null ? "" : term.toLowerCase();
		return ok(map("applications", summaries(collections.values().stream()
				.filter(c -> c.title.toLowerCase().contains(t) || c.description.toLowerCase().contains(t))
				.collect(Collectors.toList()))));
	}

	private Reply discovery() {
		List<Map<String, Object>> cats = new ArrayList<>();
		for (Category cat : categories) {
			List<Coll> colls = collectionsOf(cat.keyword);
			cats.add(map("icon", cat.icon, "label", cat.label, "keyword", cat.keyword, "language", cat.language,
					"color", cat.color, "sampleCollections", summaries(colls.subList(0, Math.min(3, colls.size())))));
		}
		List<Coll> highlights = highlighted.stream().map(collections::get).collect(Collectors.toList());
		return ok(map("highlightedCollections", summaries(highlights), "categories", cats));
	}

	private List<Coll> collectionsOf(String keyword) {
		return collections.values().stream().filter(c -> c.category.equals(keyword)).collect(Collectors.toList());
	}

	private List<Map<String, Object>> summaries(List<Coll> colls) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Coll c : colls) {
			list.add(map("applicationId", c.id, "applicationTitle", c.title, "locale", c.locale, "icon", c.icon72,
					"icon512", c.icon512, "description", c.description,
					"collaboratorsCount", c.collaborators.size(), "subscriptorsCount", c.subscribers.size()));
		}
		return list;
	}

	private Reply postData(String postId, User me) {
		Post p = postId == null ? null : posts.get(postId);
		if (p == null) return notFound();
		User contributor = p.contributor == null ? null : users.get(p.contributor);
		Map<String, Object> post = map("id", p.id, "applicationId", p.applicationId,
				"applicationTitle", collections.get(p.applicationId).title, "type", p.type, "text", p.text,
				"source", p.source, "author", p.author, "category", p.author, "imageUrl", p.imageUrl,
				"thumbUrl", p.thumbUrl, "width", String.valueOf(p.width), "height", String.valueOf(p.height),
				"isAnimated", p.isAnimated, "canonicalPostUrl", postUrl(p), "updateTime", String.valueOf(p.updateTime),
				"commentsCount", commentsOf(p.id).size(), "favsCount", p.favs.size(),
				"userFav", me != null && p.favs.contains(me.id) ? 1 : 0);
		if (contributor != null) {
			post.putAll(map("contributor", contributor.id, "contributorNick", contributor.nick,
					"contributorAvatar", contributor.pictureUrl, "contributorState", String.valueOf(contributor.state)));
		}
		return ok(map("post", post, "comments", commentsPage(p.id, 1)));
	}

	/** Comments of a post, newest first, in pages of COMMENTS_PAGE_SIZE; page numbers start at 1. */
	private Map<String, Object> commentsPage(String postId, int page) {
		List<Comment> all = commentsOf(postId);
		List<Map<String, Object>> list = new ArrayList<>();
		for (Comment c : page(all, (Math.max(page, 1) - 1) * COMMENTS_PAGE_SIZE, COMMENTS_PAGE_SIZE)) {
			User u = users.get(c.user);
			list.add(map("id", c.id, "applicationId", posts.get(postId).applicationId, "quoteId", postId,
					"user", c.user, "text", c.text, "creationTime", String.valueOf(c.creationTime),
					"nick", u.nick, "avatar", u.pictureUrl));
		}
		return map("comments", list, "pageSize", COMMENTS_PAGE_SIZE,
				"totalPages", (all.size() + COMMENTS_PAGE_SIZE - 1) / COMMENTS_PAGE_SIZE);
	}

	private Reply addComment(JsonObject req, User me) {
		if (me == null) return unauthorized();
		String postId = str(req, "postId"), text = str(req, "text");
		if (postId == null || !posts.containsKey(postId)) return notFound();
		if (text == null || text.trim().isEmpty()) return error(400, "Bad Request");
		Comment c = new Comment();
		c.id = newId();
		c.postId = postId;
		c.user = me.id;
		c.text = text;
		c.creationTime = now();
		comments.add(c);
		return ok(map("returnValue", c.id));
	}

	private Reply notificationsList(JsonObject req, User me) {
		List<Notif> mine = notificationsOf(me.id);
		return ok(map("notifications", page(mine, intOf(req, "from", 0), intOf(req, "limit", NOTIFICATIONS_PAGE_SIZE))));
	}

	private Reply pushOpened(String notificationId) {
		boolean known = notifications.stream().anyMatch(n -> n.id.equals(notificationId));
		if (known) openedNotifications.add(notificationId);
		return ok(map("success", known));
	}

	private Reply pushRegistration(JsonObject req, User me) {
		String token = str(req, "token");
		if (token == null) return error(400, "Bad Request");
		JsonObject registration = req.deepCopy();
		if (me != null) registration.addProperty("userId", me.id);
		pushRegistrations.put(token, registration);
		return ok(map("success", true));
	}

	// ---- helpers ----

	/** Posts of a collection with a tag; no tag or an empty one (the app's "All") means all of them. */
	private List<Post> postsOf(Coll c, String tag) {
		return c.posts.stream().filter(p -> tag == null || tag.isEmpty() || Arrays.asList(p.tags).contains(tag)).collect(Collectors.toList());
	}

	private List<Comment> commentsOf(String postId) {
		return comments.stream().filter(c -> c.postId.equals(postId))
				.sorted(Comparator.comparingLong((Comment c) -> c.creationTime).reversed()).collect(Collectors.toList());
	}

	/** The user's notifications, newest (highest id) first. */
	private List<Notif> notificationsOf(String userId) {
		return notifications.stream().filter(n -> userId.equals(n.receiver))
				.sorted(Comparator.comparingLong((Notif n) -> Long.parseLong(n.id)).reversed()).collect(Collectors.toList());
	}

	private long updateTime(Coll c) {
		return c.posts.stream().mapToLong(p -> p.updateTime).reduce(c.updateTime, Math::max);
	}

	private String postUrl(Post p) { return baseUrl + "/p/" + p.id + "/"; }

	private static <T> List<T> page(List<T> list, int from, int limit) {
		int start = Math.min(Math.max(from, 0), list.size());
		return list.subList(start, Math.min(list.size(), start + Math.max(limit, 0)));
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	private static int intOf(JsonObject o, String key, int fallback) {
		String s = str(o, key);
		return s == null ? fallback : Integer.parseInt(s.trim());
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	private String newId() { return String.valueOf(++lastId); }

	private String newToken() {
		byte[] bytes = new byte[20];
		random.nextBytes(bytes);
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) sb.append(String.format("%02x", b));
		return sb.toString();
	}

	private static long now() { return System.currentTimeMillis() / 1000; }

	private Reply ok(Object body) { return new Reply(200, "OK", gson.toJson(body)); }

	private Reply error(int status, String reason) { return new Reply(status, reason, gson.toJson(map("error", reason))); }

	private Reply unauthorized() { return error(401, "Unauthorized"); }

	private Reply notFound() { return error(404, "Not Found"); }
}
