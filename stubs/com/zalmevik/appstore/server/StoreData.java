/*
 * Stand-in for the app store's server side (the open API behind AppStoreServiceImpl): the store's
 * catalogue, read from store-data.json beside this class, and what users do while the stand-in
 * runs (favourites, comments, replies, likes, grades, gift claims, feedback), kept in
 * memory; also the push messages of the cloud SDK's message server. Each answer is computed from
 * these for the request; StoreServer does the HTTP side.
 */
package com.zalmevik.appstore.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.GZIPInputStream;

class StoreData {

	static final String DATA_FILE = "store-data.json";

	private static final long DAY = 24L * 60 * 60 * 1000;

	private final JsonObject data;
	private final List<JsonObject> apps = new ArrayList<JsonObject>();
	private final Map<Long, JsonObject> appsById = new HashMap<Long, JsonObject>();
	private final Map<String, JsonObject> appsByPackage = new HashMap<String, JsonObject>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> fileMd5 = new HashMap<String, String>();

	/** token -> (app id -> collect id), in the order the apps were added */
	private final Map<String, LinkedHashMap<Long, Long>> favourites = new HashMap<String, LinkedHashMap<Long, Long>>();
	/** app id -> (token -> score 1..5) */
	private final Map<Long, Map<String, Integer>> grades = new HashMap<Long, Map<String, Integer>>();
	private final List<Comment> comments = new ArrayList<Comment>();
	/** gift id -> (token -> code) */
	private final Map<Long, Map<String, String>> giftClaims = new HashMap<Long, Map<String, String>>();
	private final List<String> feedback = new ArrayList<String>();
	/** access token -> how many of the data's start pages it has been served */
	private final Map<String, Integer> startPagesServed = new HashMap<String, Integer>();
	private long nextId = 900000;

	private static class Comment {
		long id;
		long appId;
		long parentId;
		String token;
		String userName;
		int score;
		String text;
		long time;
		String device;
		String versionName;
		long versionCode;
		final Set<String> ups = new HashSet<String>();
		boolean newReply;
		boolean deleted;
	}

	StoreData(InputStream in) throws IOException {
		Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
		try {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		} finally {
			reader.close();
		}
		for (JsonElement e : array(data, "apps")) {
			JsonObject app = e.getAsJsonObject();
			apps.add(app);
			appsById.put(app.get("id").getAsLong(), app);
			appsByPackage.put(str(app, "packagename"), app);
			files.put(fileName(app), null);
			if (app.has("patchfrom")) {
				files.put(earlierFileName(app), null);
			}
		}
		JsonObject self = data.getAsJsonObject("selfupgrade");
		if (self != null) {
			files.put(fileName(self), null);
		}
		long base = System.currentTimeMillis();
		for (JsonElement e : array(data, "comments")) {
			JsonObject c = e.getAsJsonObject();
			Comment comment = new Comment();
			comment.id = nextId++;
			comment.appId = c.get("app").getAsLong();
			comment.userName = str(c, "user");
			comment.token = comment.userName;
			comment.score = num(c, "score", 5);
			comment.text = str(c, "text");
			comment.time = base - num(c, "daysago", 1) * DAY;
			comment.device = str(c, "device");
			JsonObject app = appsById.get(comment.appId);
			if (app != null) {
				comment.versionName = str(app, "versionname");
				comment.versionCode = app.get("versioncode").getAsLong();
			}
			comments.add(comment);
			for (JsonElement r : array(c, "replies")) {
				JsonObject rj = r.getAsJsonObject();
				Comment reply = new Comment();
				reply.id = nextId++;
				reply.appId = comment.appId;
				reply.parentId = comment.id;
				reply.userName = str(rj, "user");
				reply.token = reply.userName;
				reply.text = str(rj, "text");
				reply.time = comment.time + DAY / 2;
				reply.device = str(rj, "device");
				comments.add(reply);
			}
		}
	}

	static StoreData load() throws IOException {
		InputStream in = StoreData.class.getResourceAsStream(DATA_FILE);
		if (in == null) {
			throw new IOException(DATA_FILE + " is not on the class path beside " + StoreData.class.getName());
		}
		return new StoreData(in);
	}

	// ---------------------------------------------------------------- files

	private static String fileName(JsonObject app) {
		return str(app, "packagename") + "_" + app.get("versioncode").getAsLong() + ".apk";
	}

	/** The bytes of a download the data names, made from its name and size; null when unknown. */
	synchronized byte[] file(String name) {
		if (!files.containsKey(name)) {
			return null;
		}
		byte[] bytes = files.get(name);
		if (bytes == null) {
			JsonObject owner = null;
			for (JsonObject app : apps) {
				if (fileName(app).equals(name) || app.has("patchfrom") && earlierFileName(app).equals(name)) {
					owner = app;
				}
			}
			if (owner == null) {
				owner = data.getAsJsonObject("selfupgrade");
			}
			bytes = new byte[(int) owner.get("size").getAsLong()];
			new Random(name.hashCode()).nextBytes(bytes);
			if (!name.equals(fileName(owner))) {
				bytes = Patches.earlierBuild(file(fileName(owner)), bytes);
			}
			files.put(name, bytes);
			fileMd5.put(name, md5(bytes));
		}
		return bytes;
	}

	/** The data's earlier build of an app ("patchfrom", its version code), which patches start from. */
	private static String earlierFileName(JsonObject app) {
		return str(app, "packagename") + "_" + app.get("patchfrom").getAsLong() + ".apk";
	}

	/** The patch from the earlier build to today's file, as the update and download code read it. */
	private void addPatch(JsonObject o, JsonObject app, String base) {
		String name = earlierFileName(app).replace(".apk", "_" + app.get("versioncode").getAsLong() + ".patch");
		if (files.get(name) == null) {
			try {
				byte[] patch = Patches.bsdiff(file(earlierFileName(app)), file(fileName(app)));
				files.put(name, patch);
				fileMd5.put(name, md5(patch));
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		o.addProperty("diffversioncode", app.get("patchfrom").getAsLong());
		o.addProperty("diffoldapkfilemd5", fileMd5.get(earlierFileName(app)));
		o.addProperty("diffapkfileurl", base + "/download/" + name);
		o.addProperty("diffapkfilesize", files.get(name).length);
		o.addProperty("diffapkmd5", fileMd5.get(name));
	}

	private String md5Of(JsonObject app) {
		String name = fileName(app);
		file(name);
		return fileMd5.get(name);
	}

	private static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- the open API

	/**
	 * Answers one call of the open API. action is the path after "api/" without its version
	 * ("getappdetail", "globalsearch/appsearch", "usercomment"...); null when the action is unknown.
	 */
	synchronized String answer(String action, Map<String, String> p, String base) {
		// the account behind the access token: what users do is kept under it
		String token = user(p.get("accessToken"));
		JsonObject r;
		if ("getstartinfo".equals(action)) {
			r = startInfo(nz(p.get("accessToken")), token, base);
		} else if ("getsystemparamlist".equals(action) || "getsysconf".equals(action)) {
			r = systemParams(base);
		} else if ("getnewtab".equals(action) || "getnewtabtmp".equals(action)) {
			r = ok();
			r.add("tabinfolist", tabs(action.endsWith("tmp") ? array(data.getAsJsonObject("preview"), "tabs")
					: array(data, "tabs")));
		} else if ("getsystemapplist".equals(action)) {
			r = ok();
			r.add("systemapplist", array(data, "presetapps"));
		} else if ("getnecessarystartinfonew".equals(action)) {
			r = necessary(p, token, base);
		} else if ("getsuspensionwindow".equals(action)) {
			r = suspensionWindow(token, base);
		} else if ("getnewchannelinfo".equals(action)) {
			r = channel(p.get("channelid"), p, token, base);
		} else if ("getnewindexinfo".equals(action)) {
			r = channel(null, p, token, base);
		} else if ("getnewindexinfotmp".equals(action)) {
			r = channel(data.has("preview") ? str(data.getAsJsonObject("preview"), "channel") : "", p, token, base);
		} else if ("gettopicdetail".equals(action)) {
			r = topic(lng(p, "topicid"), p, token, base);
		} else if ("getcategorylist".equals(action)) {
			r = categories(token, base);
		} else if ("getcategorydetail".equals(action)) {
			r = appList(inCategory(lng(p, "categoryid")), p, token, base);
		} else if ("gettopapplist".equals(action)) {
			List<JsonObject> ranked = rankList((int) lng(p, "listtype"));
			r = ranked == null ? error(100004, "no such list") : appList(ranked, p, token, base);
		} else if ("getlabeldetail".equals(action)) {
			r = appList(withLabel(p.get("labelname")), p, token, base);
			r.addProperty("packagename", nz(p.get("labelname")));
		} else if ("getdeveloper_applist".equals(action)) {
			r = appList(byDeveloper(p.get("developer")), p, token, base);
			r.addProperty("packagename", nz(p.get("developer")));
		} else if ("getrecommendapps".equals(action)) {
			Map<String, String> onePage = new HashMap<String, String>();
			onePage.put("rows", "15");
			r = appList(recommended((int) lng(p, "rectype"), find(p)), onePage, token, base);
			r.addProperty("totalnum", r.getAsJsonArray("objectlists").size());
		} else if ("getapprelated".equals(action)) {
			r = appList(recommended(2, find(p)), p, token, base);
		} else if ("getcardrecommendgame".equals(action)) {
			r = appList(games(), p, token, base);
		} else if ("getappdetail".equals(action) || "getthirdappdetail".equals(action)) {
			r = detail(find(p), token, base);
		} else if ("getappappendinfo".equals(action)) {
			r = extInfo(find(p), 0, token, base);
		} else if ("getsyncuserinfo".equals(action)) {
			r = extInfo(find(p), 1, token, base);
		} else if ("getappgift".equals(action)) {
			r = extInfo(find(p), 2, token, base);
		} else if ("getapplotterymap".equals(action)) {
			r = activities("lotteries", find(p), base);
		} else if ("get_app_coupon_activity".equals(action)) {
			r = activities("couponactivities", find(p), base);
		} else if ("get_app_coupon_activity_detail".equals(action)) {
			r = couponActivityDetail(lng(p, "id"), token, base);
		} else if ("get_user_coupon".equals(action)) {
			r = userCoupons(token);
		} else if ("getsearchpagerecommend".equals(action)) {
			r = hotWords();
		} else if ("getassociativeword".equals(action) || "getsearchresult".equals(action)) {
			r = appList(search(p.get("keyword")), p, token, base);
		} else if ("globalsearch/appsearch".equals(action)) {
			Map<String, String> page = new HashMap<String, String>();
			page.put("rows", nz(p.get("searchCount")));
			r = appList(search(p.get("keyword")), page, token, base);
		} else if ("getobjectcomments".equals(action)) {
			r = appComments(find(p), p, token);
		} else if ("usercomment".equals(action)) {
			r = comment(find(p), p, token);
		} else if ("getcommentreplys".equals(action)) {
			r = replies(lng(p, "commentid"), p, token);
		} else if ("commentop".equals(action)) {
			r = commentOp((int) lng(p, "optype"), lng(p, "commentid"), p, token);
		} else if ("checkreply".equals(action)) {
			r = checkReply(token);
		} else if ("getusercomments".equals(action)) {
			r = userComments(p, token, base);
		} else if ("usegrade".equals(action)) {
			r = grade(find(p), (int) lng(p, "userscore"), token);
		} else if ("getusercollections".equals(action)) {
			r = appList(favouriteApps(token), p, token, base);
		} else if ("appcollect".equals(action)) {
			r = collect(find(p), (int) lng(p, "optype"), lng(p, "collectid"), token);
		} else if ("userfeedback".equals(action)) {
			feedback.add(nz(p.get("devicetype")) + ": " + nz(p.get("content")));
			r = ok();
		} else if ("getgift".equals(action)) {
			r = claimGift(lng(p, "giftid"), token);
		} else if ("getusergiftlist".equals(action)) {
			r = userGifts(token, base);
		} else if ("getgiftapplist".equals(action)) {
			r = appList(giftApps(), p, token, base);
		} else if ("getwelfaredistrictgroup".equals(action)) {
			r = benefitGroups();
		} else if ("getwelfaredistrictgroupdetail".equals(action)) {
			r = benefitGroup(lng(p, "groupid"), p, token, base);
		} else if ("searchgiftapps".equals(action)) {
			r = appList(benefitGroupApps(lng(p, "groupid"), p.get("keyword")), p, token, base);
		} else if ("getappointmentappinfo".equals(action)) {
			r = appList(appointments(p.get("packagenames")), p, token, base);
		} else if ("getupgradeinfo".equals(action)) {
			r = upgradeList(p.get("packagenamelist"), token, base);
		} else if ("getappupgradeinfo".equals(action)) {
			r = detail(appsByPackage.get(nz(p.get("packagename"))), token, base);
		} else if ("cpdappcheck".equals(action) || "washpackage".equals(action)) {
			r = downloadCheck(appsByPackage.get(nz(p.get("packagename"))), base);
		} else if ("checkappsignature".equals(action) || "prizereport".equals(action)
				|| "chargelogreport".equals(action) || "cpdchargelogreport".equals(action)) {
			r = ok();
		} else {
			return null;
		}
		return r.toString();
	}

	/**
	 * Answers the self-upgrade check: an update when the data's build of that package is newer
	 * than the one asking, else the data's text saying it is the newest.
	 */
	synchronized String checkUpgrade(Map<String, String> p, String base) {
		JsonObject r = new JsonObject();
		r.addProperty("resultCode", 0);
		JsonObject self = data.getAsJsonObject("selfupgrade");
		long current = lng(p, "versionCode");
		if (self != null && str(self, "packagename").equals(nz(p.get("packageName")))
				&& self.get("versioncode").getAsLong() > current) {
			r.addProperty("updateFlag", num(self, "updateflag", 1));
			r.addProperty("targetVersion", self.get("versioncode").getAsLong());
			r.addProperty("versionName", str(self, "versionname"));
			r.addProperty("downloadUrl", base + "/download/" + fileName(self));
			r.addProperty("fileSize", self.get("size").getAsLong());
			r.addProperty("md5", md5Of(self));
			r.addProperty("description", str(self, "description"));
		} else {
			r.addProperty("updateFlag", 0);
			r.addProperty("targetVersion", current);
			r.addProperty("versionName", nz(p.get("versionName")));
			r.addProperty("downloadUrl", "");
			r.addProperty("fileSize", 0);
			r.addProperty("md5", "");
			r.addProperty("description", self == null ? "" : str(self, "newestdescription"));
		}
		return r.toString();
	}

	/** The push-message client's settings: pull cycles (seconds) and the licences (packages) it may pull for. */
	synchronized String messageConfig() {
		JsonObject c = data.getAsJsonObject("messageconfig");
		JsonObject r = new JsonObject();
		r.addProperty("resultCode", "0");
		r.addProperty("configPullCycle", num(c, "configpullcycle", 3600));
		r.addProperty("msgPullCycle", num(c, "msgpullcycle", 600));
		JsonArray licenses = new JsonArray();
		for (JsonElement e : array(c, "licenses")) {
			JsonObject l = new JsonObject();
			l.addProperty("license", e.getAsString());
			licenses.add(l);
		}
		r.add("licenses", licenses);
		JsonObject wrap = new JsonObject();
		wrap.add("response", r);
		return wrap.toString();
	}

	/** The messages for the licences asked for ("a,b") newer than maxId. */
	synchronized String messages(Map<String, String> p) {
		Set<String> licenses = new HashSet<String>();
		for (String l : nz(p.get("licenses")).split(",")) {
			licenses.add(l.trim());
		}
		long maxId = lng(p, "maxId");
		JsonArray msgs = new JsonArray();
		for (JsonElement e : array(data, "messages")) {
			JsonObject m = e.getAsJsonObject();
			if (licenses.contains(str(m, "packageName")) && m.get("id").getAsLong() > maxId) {
				msgs.add(m);
			}
		}
		JsonObject r = new JsonObject();
		r.addProperty("resultCode", "0");
		r.add("msgs", msgs);
		JsonObject wrap = new JsonObject();
		wrap.add("response", r);
		return wrap.toString();
	}

	synchronized List<String> feedback() {
		return new ArrayList<String>(feedback);
	}

	// ---------------------------------------------------------------- start, settings, tabs

	/**
	 * The next of the data's start pages, in the order they are published, that this device (its
	 * access token) has not been served yet; once it has had them all, the last one again. A page
	 * has its picture (and gif), and either the target a tap opens ("href", objecttype 0 app,
	 * 1 topic, 4 or 11 web page) or the app lists of the one-click install grid.
	 */
	private JsonObject startInfo(String device, String token, String base) {
		JsonArray pages = array(data, "startinfo");
		int served = startPagesServed.containsKey(device) ? startPagesServed.get(device) : 0;
		startPagesServed.put(device, Math.min(served + 1, pages.size()));
		JsonObject s = pages.get(Math.min(served, pages.size() - 1)).getAsJsonObject();
		JsonObject r = ok();
		r.addProperty("bootpageid", s.get("id").getAsLong());
		r.addProperty("background", base + str(s, "picture"));
		r.addProperty("bigwidth", num(s, "width", 720));
		r.addProperty("bigheight", num(s, "height", 1280));
		r.addProperty("lastupdatedtime", s.get("lastupdatedtime").getAsLong());
		if (s.has("gif")) {
			r.addProperty("gifpictureurl", base + str(s, "gif"));
			r.addProperty("gifpicturewidth", num(s, "width", 720));
			r.addProperty("gifpictureheight", num(s, "height", 1280));
		}
		JsonArray lists = new JsonArray();
		for (JsonElement e : array(s, "applists")) {
			JsonObject l = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("index", num(l, "index", lists.size()));
			o.addProperty("xposition", num(l, "xposition", 0));
			o.addProperty("yposition", num(l, "yposition", 0));
			JsonArray shown = new JsonArray();
			for (JsonObject app : ids(l, "apps")) {
				shown.add(appJson(app, token, base));
			}
			o.add("index_apps", shown);
			lists.add(o);
		}
		if (lists.size() > 0) {
			r.add("applists", lists);
		}
		if (s.has("href")) {
			r.add("hrefinfo", s.get("href"));
		}
		return r;
	}

	private JsonObject systemParams(String base) {
		JsonObject r = ok();
		JsonObject params = data.getAsJsonObject("sysparams");
		r.addProperty("logflag", 0);
		JsonArray list = new JsonArray();
		for (Map.Entry<String, JsonElement> e : params.entrySet()) {
			String value = e.getValue().getAsString();
			JsonObject o = new JsonObject();
			o.addProperty("paramcode", e.getKey());
			o.addProperty("paramvalue", value.startsWith("/") ? base + value : value);
			list.add(o);
		}
		r.add("objectlists", list);
		return r;
	}

	private JsonArray tabs(JsonArray tabs) {
		JsonArray list = new JsonArray();
		int order = 0;
		for (JsonElement e : tabs) {
			JsonObject t = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("tabname", str(t, "name"));
			o.addProperty("tabtype", t.get("type").getAsInt());
			o.addProperty("objectid", num(t, "channel", -1));
			o.addProperty("tabpicture", "");
			o.addProperty("tabtouchpicture", "");
			o.addProperty("taborder", order++);
			list.add(o);
		}
		return list;
	}

	private JsonObject necessary(Map<String, String> p, String token, String base) {
		JsonArray groups = array(data, "necessary");
		int index = (int) lng(p, "groupnum");
		if (index < 1 || index > groups.size()) {
			index = 1;
		}
		JsonObject g = groups.get(index - 1).getAsJsonObject();
		JsonObject r = appList(ids(g, "apps"), new HashMap<String, String>(), token, base);
		r.addProperty("groupnum", groups.size());
		r.addProperty("groupname", str(g, "name"));
		return r;
	}

	private JsonObject suspensionWindow(String token, String base) {
		JsonObject r = entry(data.getAsJsonObject("suspensionwindow"), token, base);
		r.addProperty("resultcode", 0);
		return r;
	}

	/** A page of the data's "pages" (the integral mall, sign-in), or null. */
	synchronized byte[] page(String name) {
		JsonObject page = data.getAsJsonObject("pages").getAsJsonObject(name);
		if (page == null) {
			return null;
		}
		return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + str(page, "title")
				+ "</title></head><body><h1>" + str(page, "title") + "</h1><p>" + str(page, "text")
				+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- browsing

	private JsonObject channel(String channelId, Map<String, String> p, String token, String base) {
		JsonObject channels = data.getAsJsonObject("channels");
		if (channelId == null) {
			channelId = channels.keySet().iterator().next();
		}
		if (!channels.has(channelId)) {
			return error(100004, "no such channel");
		}
		List<JsonObject> all = new ArrayList<JsonObject>();
		for (JsonElement e : array(channels, channelId)) {
			JsonObject item = entry(e.getAsJsonObject(), token, base);
			if (item != null) {
				all.add(item);
			}
		}
		JsonObject r = page(all, p);
		r.addProperty("lastupdatetime", System.currentTimeMillis());
		return r;
	}

	/**
	 * A list entry of the data: the app or topic it names, or none, with the entry's other fields
	 * (the names the app's parser reads) on top; a path "/..." is served here, "banners" is the
	 * entries of a banner row.
	 */
	private JsonObject entry(JsonObject item, String token, String base) {
		JsonObject o = new JsonObject();
		if (item.has("topic")) {
			o = topicCard(item.get("topic").getAsLong(), token, base);
		} else if (item.has("app")) {
			JsonObject app = appsById.get(item.get("app").getAsLong());
			if (app == null) {
				return null;
			}
			o = appJson(app, token, base);
		}
		for (Map.Entry<String, JsonElement> e : item.entrySet()) {
			JsonElement v = e.getValue();
			if ("banners".equals(e.getKey())) {
				JsonArray banners = new JsonArray();
				for (JsonElement b : v.getAsJsonArray()) {
					JsonObject banner = entry(b.getAsJsonObject(), token, base);
					if (banner != null) {
						banners.add(banner);
					}
				}
				JsonObject info = new JsonObject();
				info.add("bannerlist", banners);
				o.add("bannerinfo", info);
			} else if (!"app".equals(e.getKey()) && !"topic".equals(e.getKey())) {
				boolean path = v.isJsonPrimitive() && v.getAsString().startsWith("/");
				o.add(e.getKey(), path ? new JsonPrimitive(base + v.getAsString()) : v);
			}
		}
		return o;
	}

	private JsonObject topicData(long id) {
		for (JsonElement e : array(data, "topics")) {
			if (e.getAsJsonObject().get("id").getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private JsonObject topicCard(long id, String token, String base) {
		JsonObject t = topicData(id);
		JsonObject o = new JsonObject();
		o.addProperty("objecttype", 1);
		o.addProperty("objectid", id);
		if (t == null) {
			return o;
		}
		o.addProperty("objectname", str(t, "name"));
		o.addProperty("objectdesc", str(t, "desc"));
		o.addProperty("recommedpic", base + "/img/pic_topic" + id + ".png");
		o.addProperty("pictureurl", base + "/img/pic_topic" + id + ".png");
		o.addProperty("displaytype", num(t, "displaytype", 0));
		JsonArray shown = new JsonArray();
		for (JsonObject app : ids(t, "apps")) {
			shown.add(appJson(app, token, base));
		}
		o.add("displayapplist", shown);
		return o;
	}

	private JsonObject topic(long id, Map<String, String> p, String token, String base) {
		JsonObject t = topicData(id);
		if (t == null) {
			return error(100004, "no such topic");
		}
		JsonObject r = appList(ids(t, "apps"), p, token, base);
		r.addProperty("packagename", str(t, "name"));
		r.addProperty("packagedesc", str(t, "desc"));
		r.addProperty("poster", base + "/img/pic_topic" + id + ".png");
		return r;
	}

	private JsonObject categories(String token, String base) {
		JsonObject r = ok();
		JsonArray groups = new JsonArray();
		for (JsonElement e : array(data, "categories")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject group = new JsonObject();
			group.addProperty("categorytype", g.get("type").getAsInt());
			group.addProperty("categoryid", g.get("id").getAsLong());
			group.addProperty("categoryname", str(g, "name"));
			group.addProperty("categorypicture", base + "/img/cat" + g.get("id").getAsLong() + ".png");
			JsonArray firsts = new JsonArray();
			List<JsonObject> groupApps = new ArrayList<JsonObject>();
			for (JsonElement fe : array(g, "children")) {
				JsonObject f = fe.getAsJsonObject();
				JsonObject first = new JsonObject();
				first.addProperty("firstcategoryid", f.get("id").getAsLong());
				first.addProperty("firstcategoryname", str(f, "name"));
				first.addProperty("firstcategorypicture", base + "/img/cat" + f.get("id").getAsLong() + ".png");
				JsonArray seconds = new JsonArray();
				for (JsonElement se : array(f, "children")) {
					JsonObject s = se.getAsJsonObject();
					JsonObject second = new JsonObject();
					second.addProperty("secondcategoryid", s.get("id").getAsLong());
					second.addProperty("secondcategoryname", str(s, "name"));
					seconds.add(second);
				}
				first.add("secondcategorylists", seconds);
				firsts.add(first);
				groupApps.addAll(inCategory(f.get("id").getAsLong()));
			}
			group.add("firstcategorylists", firsts);
			JsonArray shown = new JsonArray();
			for (JsonObject app : byDownloads(groupApps)) {
				if (shown.size() < 4) {
					shown.add(appJson(app, token, base));
				}
			}
			group.add("objectlists", shown);
			groups.add(group);
		}
		r.add("categorylists", groups);
		return r;
	}

	/** The ids of a category and of all the categories under it. */
	private Set<Long> categoryTree(long id) {
		Set<Long> ids = new HashSet<Long>();
		collectCategory(array(data, "categories"), id, false, ids);
		return ids;
	}

	private void collectCategory(JsonArray level, long id, boolean inside, Set<Long> ids) {
		for (JsonElement e : level) {
			JsonObject c = e.getAsJsonObject();
			boolean match = inside || c.get("id").getAsLong() == id;
			if (match) {
				ids.add(c.get("id").getAsLong());
			}
			collectCategory(array(c, "children"), id, match, ids);
		}
	}

	private List<JsonObject> inCategory(long id) {
		Set<Long> ids = categoryTree(id);
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject app : apps) {
			if (ids.contains(app.get("category").getAsLong())) {
				list.add(app);
			}
		}
		return byDownloads(list);
	}

	private List<JsonObject> rankList(int listType) {
		JsonObject rank = null;
		for (JsonElement e : array(data, "ranklists")) {
			if (e.getAsJsonObject().get("listtype").getAsInt() == listType) {
				rank = e.getAsJsonObject();
			}
		}
		if (rank == null) {
			return null;
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		String kind = str(rank, "kind");
		for (JsonObject app : apps) {
			boolean game = app.has("game") && app.get("game").getAsBoolean();
			if ("all".equals(kind) || ("game".equals(kind) && game) || ("app".equals(kind) && !game)) {
				list.add(app);
			}
		}
		String order = str(rank, "order");
		if ("newest".equals(order)) {
			Collections.sort(list, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Long.compare(num(a, "daysago", 0), num(b, "daysago", 0));
				}
			});
		} else if ("score".equals(order)) {
			Collections.sort(list, new Comparator<JsonObject>() {
				@Override
				public int compare(JsonObject a, JsonObject b) {
					return Double.compare(score(b), score(a));
				}
			});
		} else {
			list = byDownloads(list);
		}
		return list;
	}

	private List<JsonObject> withLabel(String label) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject app : apps) {
			for (JsonElement l : array(app, "labels")) {
				if (l.getAsString().equals(label)) {
					list.add(app);
				}
			}
		}
		return byDownloads(list);
	}

	private List<JsonObject> byDeveloper(String developer) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject app : apps) {
			if (str(app, "developer").equals(developer)) {
				list.add(app);
			}
		}
		return byDownloads(list);
	}

	private List<JsonObject> games() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject app : apps) {
			if (app.has("game") && app.get("game").getAsBoolean()) {
				list.add(app);
			}
		}
		return byDownloads(list);
	}

	/**
	 * rectype 2: the same category; 0: the same developer or a shared label; 1: the most
	 * downloaded of the rest. The app itself is left out.
	 */
	private List<JsonObject> recommended(int recType, JsonObject of) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject app : byDownloads(apps)) {
			if (of != null && app == of) {
				continue;
			}
			boolean take;
			if (of == null || recType == 1) {
				take = true;
			} else if (recType == 2) {
				take = app.get("category").getAsLong() == of.get("category").getAsLong();
			} else {
				take = str(app, "developer").equals(str(of, "developer"))
						|| !Collections.disjoint(labels(app), labels(of));
			}
			if (take) {
				list.add(app);
			}
		}
		return list;
	}

	private List<JsonObject> search(String keyword) {
		List<JsonObject> byName = new ArrayList<JsonObject>();
		List<JsonObject> byOther = new ArrayList<JsonObject>();
		String k = nz(keyword).trim().toLowerCase(Locale.ROOT);
		if (k.length() == 0) {
			return byName;
		}
		for (JsonObject app : byDownloads(apps)) {
			if (str(app, "name").toLowerCase(Locale.ROOT).contains(k)) {
				byName.add(app);
			} else if (str(app, "packagename").toLowerCase(Locale.ROOT).contains(k)
					|| str(app, "developer").toLowerCase(Locale.ROOT).contains(k)
					|| labels(app).contains(keyword.trim())) {
				byOther.add(app);
			}
		}
		byName.addAll(byOther);
		return byName;
	}

	private JsonObject hotWords() {
		JsonObject r = ok();
		JsonArray list = new JsonArray();
		long id = 1;
		for (JsonElement e : array(data, "hotwords")) {
			JsonObject h = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("objecttype", 7);
			o.addProperty("objectid", id++);
			o.addProperty("objectname", str(h, "title"));
			o.addProperty("hotwords", array(h, "words").toString());
			list.add(o);
		}
		r.add("objectlists", list);
		r.addProperty("totalnum", list.size());
		return r;
	}

	// ---------------------------------------------------------------- detail

	private JsonObject find(Map<String, String> p) {
		JsonObject app = appsById.get(lng(p, "objectid"));
		if (app == null) {
			app = appsById.get(lng(p, "appid"));
		}
		if (app == null) {
			app = appsByPackage.get(nz(p.get("packagename")));
		}
		return app;
	}

	private JsonObject detail(JsonObject app, String token, String base) {
		if (app == null) {
			return error(100003, "no such app");
		}
		JsonObject r = appJson(app, token, base);
		r.addProperty("resultcode", 0);
		return r;
	}

	private JsonObject extInfo(JsonObject app, int type, String token, String base) {
		if (app == null) {
			return error(100003, "no such app");
		}
		JsonObject r = ok();
		if (type == 0) {
			r.addProperty("permissions", str(app, "permissions"));
		} else if (type == 1) {
			r.addProperty("collectionflag", collectId(token, app) != null ? 1 : 0);
		} else {
			JsonArray list = new JsonArray();
			for (JsonObject gift : giftsOf(app)) {
				JsonObject g = giftJson(gift, app, token, base);
				JsonObject camel = new JsonObject();
				camel.addProperty("giftId", g.get("giftid").getAsLong());
				camel.addProperty("giftName", g.get("giftname").getAsString());
				camel.addProperty("giftBrief", g.get("giftbrife").getAsString());
				camel.addProperty("giftDesc", g.get("giftdesc").getAsString());
				camel.addProperty("giftInstruction", g.get("giftinstruction").getAsString());
				camel.addProperty("giftStatus", g.get("giftmark").getAsInt());
				camel.addProperty("startTime", g.get("startTime").getAsLong());
				camel.addProperty("endTime", g.get("endTime").getAsLong());
				camel.addProperty("giftCode", g.get("giftcode").getAsString());
				camel.addProperty("appName", g.get("appname").getAsString());
				camel.addProperty("iconUrl", g.get("objectpicurl").getAsString());
				camel.addProperty("giftIconUrl", g.get("pictureurl").getAsString());
				list.add(camel);
			}
			r.add("giftinfo", list);
		}
		return r;
	}

	private JsonObject downloadCheck(JsonObject app, String base) {
		if (app == null) {
			return error(100003, "no such app");
		}
		JsonObject r = ok();
		r.addProperty("downloadurl", base + "/download/" + fileName(app));
		r.addProperty("source", "");
		r.addProperty("attachdata", "");
		return r;
	}

	/**
	 * packagenamelist is Base64 of the gzipped UTF-8 text "pkg*pkg*..."; every package the store
	 * has comes back with its current build, and the client compares it with what is installed.
	 */
	private JsonObject upgradeList(String packageList, String token, String base) {
		String names;
		try {
			names = gunzip(packageList);
		} catch (IOException e) {
			return error(100001, "bad packagenamelist");
		}
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (String name : names.split("\\*")) {
			JsonObject app = appsByPackage.get(name.trim());
			if (app != null && !list.contains(app)) {
				list.add(app);
			}
		}
		Map<String, String> all = new HashMap<String, String>();
		all.put("rows", String.valueOf(list.size()));
		return appList(list, all, token, base);
	}

	private static String gunzip(String base64) throws IOException {
		if (base64 == null || base64.length() == 0) {
			return "";
		}
		byte[] zipped;
		try {
			zipped = Base64.getDecoder().decode(base64.trim());
		} catch (IllegalArgumentException e) {
			throw new IOException(e);
		}
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(zipped));
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private List<JsonObject> appointments(String packageNames) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		Set<String> wanted = new HashSet<String>();
		for (String name : nz(packageNames).split("[*,]")) {
			wanted.add(name.trim());
		}
		for (JsonObject app : apps) {
			if (app.has("appointment") && (wanted.contains(str(app, "packagename")) || packageNames == null
					|| packageNames.length() == 0)) {
				list.add(app);
			}
		}
		return list;
	}

	// ---------------------------------------------------------------- comments and grades

	/**
	 * The account behind an access token: the account stand-in's token is the hex of the UTF-8
	 * login name, a dot and a random part, so the same name is the same account at every sign-in;
	 * "" for a token that names no account (none, or a device's).
	 */
	private static String user(String token) {
		String t = nz(token);
		int dot = t.indexOf('.');
		if (dot <= 0 || dot % 2 != 0 || !t.substring(0, dot).matches("[0-9a-f]+")) {
			return "";
		}
		byte[] name = new byte[dot / 2];
		for (int i = 0; i < name.length; i++) {
			name[i] = (byte) Integer.parseInt(t.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(name, StandardCharsets.UTF_8);
	}

	private String userName(String user) {
		return user.length() == 0 ? "guest" : user;
	}

	private Comment comment(long id) {
		for (Comment c : comments) {
			if (c.id == id && !c.deleted) {
				return c;
			}
		}
		return null;
	}

	private List<Comment> commentsOf(long appId, long parentId) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (!c.deleted && c.appId == appId && c.parentId == parentId) {
				list.add(c);
			}
		}
		Collections.sort(list, new Comparator<Comment>() {
			@Override
			public int compare(Comment a, Comment b) {
				return parentId == 0 ? Long.compare(b.time, a.time) : Long.compare(a.time, b.time);
			}
		});
		return list;
	}

	private JsonObject commentJson(Comment c, String token) {
		JsonObject o = new JsonObject();
		o.addProperty("commentid", c.id);
		o.addProperty("comment", c.text);
		o.addProperty("commenttime", c.time);
		o.addProperty("upnum", c.ups.size());
		o.addProperty("upflag", c.ups.contains(token) ? 1 : 0);
		o.addProperty("replynum", commentsOf(c.appId, c.id).size());
		o.addProperty("versionname", nz(c.versionName));
		o.addProperty("versioncode", c.versionCode);
		o.addProperty("userscore", c.score);
		o.addProperty("username", c.userName);
		o.addProperty("userpictureurl", "");
		o.addProperty("device", nz(c.device));
		o.addProperty("replyflag", c.newReply && c.token.equals(token) ? 1 : 0);
		return o;
	}

	private JsonObject appComments(JsonObject app, Map<String, String> p, String token) {
		if (app == null) {
			return error(100003, "no such app");
		}
		List<Comment> list = commentsOf(app.get("id").getAsLong(), 0);
		int[] range = new int[5];
		for (Comment c : list) {
			if (c.score >= 1 && c.score <= 5) {
				range[5 - c.score]++;
			}
		}
		JsonObject r = commentPage(list, p, token);
		JsonArray scoreRange = new JsonArray();
		for (int n : range) {
			scoreRange.add(n);
		}
		r.add("scorerange", scoreRange);
		return r;
	}

	private JsonObject commentPage(List<Comment> list, Map<String, String> p, String token) {
		JsonObject r = ok();
		r.addProperty("totalnum", list.size());
		JsonArray out = new JsonArray();
		int start = (int) Math.max(0, lng(p, "start"));
		int rows = p.containsKey("rows") ? (int) lng(p, "rows") : 20;
		for (int i = start; i < list.size() && i < start + rows; i++) {
			out.add(commentJson(list.get(i), token));
		}
		r.add("commentlists", out);
		return r;
	}

	/** coverflag 1 puts the new text and score in place of this user's earlier comment on the app. */
	private JsonObject comment(JsonObject app, Map<String, String> p, String token) {
		if (app == null) {
			return error(100003, "no such app");
		}
		String text = nz(p.get("comment")).trim();
		if (text.length() == 0) {
			return error(100010, "empty comment");
		}
		long appId = app.get("id").getAsLong();
		Comment c = null;
		if ("1".equals(p.get("coverflag"))) {
			for (Comment old : commentsOf(appId, 0)) {
				if (token.length() > 0 && old.token.equals(token)) {
					c = old;
				}
			}
		}
		if (c == null) {
			c = new Comment();
			c.id = nextId++;
			c.appId = appId;
			c.token = token;
			c.userName = userName(token);
			comments.add(c);
		}
		c.score = clampScore((int) lng(p, "userscore"));
		c.text = text;
		c.time = System.currentTimeMillis();
		c.device = p.get("device");
		c.versionName = p.get("versionname");
		c.versionCode = lng(p, "versioncode");
		gradesOf(appId).put(token, c.score);
		JsonObject r = ok();
		r.addProperty("commentid", c.id);
		return r;
	}

	private JsonObject replies(long commentId, Map<String, String> p, String token) {
		Comment c = comment(commentId);
		if (c == null) {
			return error(100011, "no such comment");
		}
		if (c.token.equals(token)) {
			c.newReply = false;
		}
		return commentPage(commentsOf(c.appId, c.id), p, token);
	}

	/** optype 1 likes (upflag 1: liked before, the like stays), 2 replies, 3 deletes one's own comment or reply. */
	private JsonObject commentOp(int opType, long commentId, Map<String, String> p, String token) {
		Comment c = comment(commentId);
		if (c == null) {
			return error(100011, "no such comment");
		}
		JsonObject r = ok();
		r.addProperty("commentid", c.id);
		if (opType == 1) {
			r.addProperty("upflag", c.ups.add(token) ? 0 : 1);
		} else if (opType == 2) {
			String text = nz(p.get("comment")).trim();
			if (text.length() == 0) {
				return error(100010, "empty reply");
			}
			Comment reply = new Comment();
			reply.id = nextId++;
			reply.appId = c.appId;
			reply.parentId = c.id;
			reply.token = token;
			reply.userName = userName(token);
			reply.text = text;
			reply.time = System.currentTimeMillis();
			reply.device = p.get("device");
			comments.add(reply);
			if (!c.token.equals(token)) {
				c.newReply = true;
			}
			r.addProperty("commentid", reply.id);
		} else if (opType == 3) {
			if (!c.token.equals(token) || token.length() == 0) {
				return error(100012, "not your comment");
			}
			c.deleted = true;
			if (c.parentId == 0) {
				Map<String, Integer> g = gradesOf(c.appId);
				g.remove(token);
			}
		} else {
			return error(100001, "unknown optype");
		}
		return r;
	}

	private JsonObject checkReply(String token) {
		JsonObject r = ok();
		int flag = 0;
		for (Comment c : comments) {
			if (!c.deleted && c.parentId == 0 && c.newReply && c.token.equals(token) && token.length() > 0) {
				flag = 1;
			}
		}
		r.addProperty("replyflag", flag);
		return r;
	}

	private JsonObject userComments(Map<String, String> p, String token, String base) {
		List<Comment> mine = new ArrayList<Comment>();
		for (Comment c : comments) {
			if (!c.deleted && c.parentId == 0 && token.length() > 0 && c.token.equals(token)) {
				mine.add(c);
			}
		}
		Collections.sort(mine, new Comparator<Comment>() {
			@Override
			public int compare(Comment a, Comment b) {
				return Long.compare(b.time, a.time);
			}
		});
		JsonObject r = ok();
		r.addProperty("totalnum", mine.size());
		JsonArray out = new JsonArray();
		int start = (int) Math.max(0, lng(p, "start"));
		int rows = p.containsKey("rows") ? (int) lng(p, "rows") : 20;
		for (int i = start; i < mine.size() && i < start + rows; i++) {
			Comment c = mine.get(i);
			JsonObject item = new JsonObject();
			JsonObject app = appsById.get(c.appId);
			if (app != null) {
				item.add("appinfo", appJson(app, token, base));
			}
			item.add("commentinfo", commentJson(c, token));
			out.add(item);
		}
		r.add("commentlists", out);
		return r;
	}

	private Map<String, Integer> gradesOf(long appId) {
		Map<String, Integer> g = grades.get(appId);
		if (g == null) {
			g = new HashMap<String, Integer>();
			grades.put(appId, g);
		}
		return g;
	}

	private static int clampScore(int score) {
		return Math.max(1, Math.min(5, score));
	}

	private JsonObject grade(JsonObject app, int score, String token) {
		if (app == null) {
			return error(100003, "no such app");
		}
		gradesOf(app.get("id").getAsLong()).put(token, clampScore(score));
		return ok();
	}

	/** The data's score counted as "scorecount" votes, with the users' grades added. */
	private double score(JsonObject app) {
		double base = app.has("score") ? app.get("score").getAsDouble() : 4;
		int votes = num(app, "scorecount", 10);
		double sum = base * votes;
		Map<String, Integer> g = grades.get(app.get("id").getAsLong());
		if (g != null) {
			for (int s : g.values()) {
				sum += s;
				votes++;
			}
		}
		return Math.round(sum / votes * 10) / 10.0;
	}

	// ---------------------------------------------------------------- favourites

	private Long collectId(String token, JsonObject app) {
		LinkedHashMap<Long, Long> mine = favourites.get(token);
		return mine == null ? null : mine.get(app.get("id").getAsLong());
	}

	private List<JsonObject> favouriteApps(String token) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		LinkedHashMap<Long, Long> mine = favourites.get(token);
		if (mine != null) {
			for (Long id : mine.keySet()) {
				list.add(0, appsById.get(id));
			}
		}
		return list;
	}

	/** optype 1 adds the app, 2 takes it (or the entry collectid names) out. */
	private JsonObject collect(JsonObject app, int opType, long collectId, String token) {
		if (token.length() == 0) {
			return error(100020, "not signed in");
		}
		LinkedHashMap<Long, Long> mine = favourites.get(token);
		if (mine == null) {
			mine = new LinkedHashMap<Long, Long>();
			favourites.put(token, mine);
		}
		JsonObject r = ok();
		if (opType == 1) {
			if (app == null) {
				return error(100003, "no such app");
			}
			Long id = mine.get(app.get("id").getAsLong());
			if (id == null) {
				id = nextId++;
				mine.put(app.get("id").getAsLong(), id);
			}
			r.addProperty("collectid", id);
		} else if (opType == 2) {
			if (app != null) {
				mine.remove(app.get("id").getAsLong());
			} else {
				mine.values().remove(collectId);
			}
		} else {
			return error(100001, "unknown optype");
		}
		return r;
	}

	// ---------------------------------------------------------------- gifts, benefits, coupons

	private List<JsonObject> giftsOf(JsonObject app) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array(data, "gifts")) {
			if (e.getAsJsonObject().get("app").getAsLong() == app.get("id").getAsLong()) {
				list.add(e.getAsJsonObject());
			}
		}
		return list;
	}

	private JsonObject giftData(long id) {
		for (JsonElement e : array(data, "gifts")) {
			if (e.getAsJsonObject().get("id").getAsLong() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private Map<String, String> claimsOf(long giftId) {
		Map<String, String> claims = giftClaims.get(giftId);
		if (claims == null) {
			claims = new LinkedHashMap<String, String>();
			giftClaims.put(giftId, claims);
		}
		return claims;
	}

	/** giftmark: 0 still to claim, 1 claimed by this user (with the code), 2 none left. */
	private JsonObject giftJson(JsonObject gift, JsonObject app, String token, String base) {
		long id = gift.get("id").getAsLong();
		Map<String, String> claims = claimsOf(id);
		String code = claims.get(token);
		int mark = code != null ? 1 : claims.size() >= num(gift, "codes", 100) ? 2 : 0;
		long now = System.currentTimeMillis();
		JsonObject o = new JsonObject();
		o.addProperty("giftid", id);
		o.addProperty("giftname", str(gift, "name"));
		o.addProperty("giftbrife", str(gift, "brief"));
		o.addProperty("giftdesc", str(gift, "desc"));
		o.addProperty("giftinstruction", str(gift, "instruction"));
		o.addProperty("giftmark", mark);
		o.addProperty("startTime", now - DAY * num(gift, "startdaysago", 1));
		o.addProperty("endTime", now + DAY * num(gift, "enddays", 30));
		o.addProperty("giftcode", code == null ? "" : code);
		o.addProperty("appname", str(app, "name"));
		o.addProperty("objectpicurl", base + icon(app));
		o.addProperty("pictureurl", base + icon(app));
		return o;
	}

	private JsonObject claimGift(long giftId, String token) {
		JsonObject gift = giftData(giftId);
		if (gift == null) {
			return error(100015, "no such gift");
		}
		if (token.length() == 0) {
			return error(100020, "not signed in");
		}
		Map<String, String> claims = claimsOf(giftId);
		String code = claims.get(token);
		if (code != null) {
			JsonObject r = error(100016, "already claimed");
			r.addProperty("giftcode", code);
			return r;
		}
		if (claims.size() >= num(gift, "codes", 100)) {
			return error(100017, "none left");
		}
		code = String.format(Locale.US, "%s-%04d", str(gift, "codeprefix").length() > 0 ? str(gift, "codeprefix")
				: "G" + giftId, claims.size() + 1);
		claims.put(token, code);
		JsonObject r = ok();
		r.addProperty("giftcode", code);
		return r;
	}

	private JsonObject userGifts(String token, String base) {
		JsonArray list = new JsonArray();
		for (JsonElement e : array(data, "gifts")) {
			JsonObject gift = e.getAsJsonObject();
			if (claimsOf(gift.get("id").getAsLong()).containsKey(token)) {
				list.add(giftJson(gift, appsById.get(gift.get("app").getAsLong()), token, base));
			}
		}
		JsonObject r = ok();
		r.addProperty("totalnum", list.size());
		JsonObject infos = new JsonObject();
		infos.add("giftlistinfo", list);
		r.add("giftlistinfos", infos);
		return r;
	}

	private List<JsonObject> giftApps() {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject app : apps) {
			if (!giftsOf(app).isEmpty()) {
				list.add(app);
			}
		}
		return byDownloads(list);
	}

	private JsonObject benefitGroups() {
		JsonObject r = ok();
		JsonArray list = new JsonArray();
		for (JsonElement e : array(data, "benefitgroups")) {
			JsonObject g = e.getAsJsonObject();
			JsonObject o = new JsonObject();
			o.addProperty("groupid", g.get("groupid").getAsLong());
			o.addProperty("groupname", str(g, "groupname"));
			o.addProperty("grouptype", g.get("grouptype").getAsInt());
			list.add(o);
		}
		r.add("data", list);
		return r;
	}

	private List<JsonObject> benefitGroupApps(long groupId, String keyword) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array(data, "benefitgroups")) {
			JsonObject g = e.getAsJsonObject();
			if (g.get("groupid").getAsLong() == groupId) {
				list = g.has("apps") ? ids(g, "apps") : giftApps();
			}
		}
		if (keyword != null) {
			List<JsonObject> found = search(keyword);
			found.retainAll(list);
			return found;
		}
		return list;
	}

	/** The activities of the data's list key (coupon campaigns, lotteries) that name the app. */
	private JsonObject activities(String key, JsonObject app, String base) {
		JsonObject r = ok();
		JsonArray list = new JsonArray();
		for (JsonElement e : array(data, key)) {
			JsonObject a = e.getAsJsonObject();
			if (app != null && ids(a, "apps").contains(app)) {
				list.add(activityJson(a, base));
			}
		}
		r.addProperty("totalnum", list.size());
		r.add("objectlists", list);
		return r;
	}

	/** An activity page entry; times in seconds, time left -1 before its start and 0 after its end. */
	private JsonObject activityJson(JsonObject a, String base) {
		long now = System.currentTimeMillis() / 1000;
		long start = now - DAY / 1000 * num(a, "startdaysago", 1);
		long end = now + DAY / 1000 * num(a, "enddays", 10);
		JsonObject o = new JsonObject();
		o.addProperty("objecttype", 11);
		o.addProperty("objectid", a.get("id").getAsLong());
		o.addProperty("objectname", str(a, "name"));
		o.addProperty("objectdesc", str(a, "desc"));
		o.addProperty("pictureurl", base + "/img/pic_activity" + a.get("id").getAsLong() + ".png");
		o.addProperty("activitylefttime", start > now ? -1 : Math.max(0, end - now));
		o.addProperty("objecturl", str(a, "url"));
		o.addProperty("startTime", start);
		o.addProperty("starttime", start);
		o.addProperty("expiretime", end);
		return o;
	}

	/** A welfare group: its activity entries when the data gives them (group type 10), else its apps. */
	private JsonObject benefitGroup(long groupId, Map<String, String> p, String token, String base) {
		for (JsonElement e : array(data, "benefitgroups")) {
			JsonObject g = e.getAsJsonObject();
			if (g.get("groupid").getAsLong() == groupId && g.has("activities")) {
				List<JsonObject> all = new ArrayList<JsonObject>();
				for (JsonElement a : array(g, "activities")) {
					all.add(activityJson(a.getAsJsonObject(), base));
				}
				return page(all, p);
			}
		}
		return appList(benefitGroupApps(groupId, null), p, token, base);
	}

	private JsonObject couponActivityDetail(long id, String token, String base) {
		for (JsonElement e : array(data, "couponactivities")) {
			JsonObject a = e.getAsJsonObject();
			if (a.get("id").getAsLong() == id) {
				JsonObject d = activityJson(a, base);
				JsonArray list = new JsonArray();
				for (JsonObject app : ids(a, "apps")) {
					list.add(appJson(app, token, base));
				}
				d.add("objectlists", list);
				JsonObject r = ok();
				r.add("data", d);
				return r;
			}
		}
		return error(100004, "no such activity");
	}

	/** The coupons the data gives the signed-in user; times in seconds. */
	private JsonObject userCoupons(String user) {
		long now = System.currentTimeMillis() / 1000;
		long day = DAY / 1000;
		JsonArray list = new JsonArray();
		for (JsonElement e : array(data, "coupons")) {
			JsonObject c = e.getAsJsonObject();
			if (user.length() == 0 || !str(c, "user").equals(user)) {
				continue;
			}
			long start = now - day * num(c, "startdaysago", 1);
			long end = now + day * num(c, "enddays", 30);
			JsonObject o = new JsonObject();
			o.addProperty("expired", end < now ? 1 : 0);
			o.addProperty("status", num(c, "status", 0));
			o.addProperty("expireSoonFlag", end >= now && end - now < 3 * day ? 1 : 0);
			o.addProperty("couponFee", str(c, "fee"));
			o.addProperty("rule", num(c, "rule", 0));
			o.addProperty("ruleCondition", str(c, "condition"));
			o.addProperty("startDate", start);
			o.addProperty("endDate", end);
			JsonArray appList = new JsonArray();
			for (JsonObject app : ids(c, "apps")) {
				JsonObject a = new JsonObject();
				a.addProperty("appName", str(app, "name"));
				appList.add(a);
			}
			o.add("appList", appList);
			list.add(o);
		}
		JsonObject r = ok();
		r.add("data", list);
		return r;
	}

	// ---------------------------------------------------------------- app lists

	private JsonObject appList(List<JsonObject> list, Map<String, String> p, String token, String base) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject app : list) {
			out.add(appJson(app, token, base));
		}
		return page(out, p);
	}

	private JsonObject page(List<JsonObject> all, Map<String, String> p) {
		int start = (int) Math.max(0, lng(p, "start"));
		int rows = p.containsKey("rows") && lng(p, "rows") > 0 ? (int) lng(p, "rows") : 20;
		JsonArray out = new JsonArray();
		for (int i = start; i < all.size() && i < start + rows; i++) {
			out.add(all.get(i));
		}
		JsonObject r = ok();
		r.addProperty("totalnum", all.size());
		r.add("objectlists", out);
		return r;
	}

	private static String icon(JsonObject app) {
		return "/img/" + str(app, "packagename") + ".png";
	}

	private JsonObject appJson(JsonObject app, String token, String base) {
		long id = app.get("id").getAsLong();
		String pkg = str(app, "packagename");
		JsonObject o = new JsonObject();
		o.addProperty("objecttype", 0);
		o.addProperty("objectid", id);
		o.addProperty("objectname", str(app, "name"));
		o.addProperty("packagename", pkg);
		o.addProperty("versioncode", app.get("versioncode").getAsLong());
		o.addProperty("versionname", str(app, "versionname"));
		o.addProperty("objectsize", app.get("size").getAsLong());
		o.addProperty("pictureurl", base + icon(app));
		o.addProperty("objectscore", score(app));
		o.addProperty("objectdesc", str(app, "description"));
		o.addProperty("recommenddesc", str(app, "brief"));
		o.addProperty("downloadtimes", app.get("downloads").getAsLong());
		o.addProperty("downloadurl", base + "/download/" + fileName(app));
		o.addProperty("objectmd5", md5Of(app));
		if (app.has("patchfrom")) {
			addPatch(o, app, base);
		}
		o.addProperty("developername", str(app, "developer"));
		o.addProperty("permissions", str(app, "permissions"));
		o.addProperty("releasenote", str(app, "releasenote"));
		for (String key : new String[] {"privacyProtocolLink", "quickapplist"}) {
			if (app.has(key)) {
				o.add(key, app.get(key));
			}
		}
		o.addProperty("lastupdatedtime", System.currentTimeMillis() - DAY * num(app, "daysago", 30));
		o.addProperty("commenttimes", commentsOf(id, 0).size());
		Long collect = collectId(token, app);
		o.addProperty("collectionflag", collect != null ? 1 : 0);
		o.addProperty("collectid", collect != null ? collect : 0);
		boolean game = app.has("game") && app.get("game").getAsBoolean();
		o.addProperty("gameflag", game ? 1 : 0);
		JsonArray labels = new JsonArray();
		for (String l : labels(app)) {
			JsonObject label = new JsonObject();
			label.addProperty("labelname", l);
			labels.add(label);
		}
		o.add("labelinfo", labels);
		if (labels.size() > 0) {
			o.addProperty("tagname", labels(app).get(0));
		}
		JsonArray shots = new JsonArray();
		for (int i = 1; i <= num(app, "screenshots", 3); i++) {
			JsonObject shot = new JsonObject();
			shot.addProperty("cutpictureurl", base + "/img/shot_" + pkg + "_" + i + ".png");
			shots.add(shot);
		}
		o.add("cutpictures", shots);
		o.addProperty("width", 270);
		o.addProperty("height", 480);
		List<JsonObject> gifts = giftsOf(app);
		o.addProperty("ifgiftapp", !gifts.isEmpty());
		o.addProperty("giftnum", gifts.size());
		JsonArray giftList = new JsonArray();
		for (JsonObject gift : gifts) {
			giftList.add(giftJson(gift, app, token, base));
		}
		o.add("giftInfo", giftList);
		if (app.has("appointment")) {
			JsonObject a = app.getAsJsonObject("appointment");
			o.addProperty("isappointmentapp", 1);
			o.addProperty("appointmentpublishdate", Instant.parse(str(a, "publishdate")).toEpochMilli());
			o.addProperty("appointmentcount", num(a, "count", 0));
		}
		return o;
	}

	private List<JsonObject> byDownloads(List<JsonObject> list) {
		List<JsonObject> sorted = new ArrayList<JsonObject>(list);
		Collections.sort(sorted, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Long.compare(b.get("downloads").getAsLong(), a.get("downloads").getAsLong());
			}
		});
		return sorted;
	}

	private List<JsonObject> ids(JsonObject o, String key) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonElement e : array(o, key)) {
			JsonObject app = appsById.get(e.getAsLong());
			if (app != null) {
				list.add(app);
			}
		}
		return list;
	}

	private static List<String> labels(JsonObject app) {
		List<String> list = new ArrayList<String>();
		for (JsonElement e : array(app, "labels")) {
			list.add(e.getAsString());
		}
		return list;
	}

	// ---------------------------------------------------------------- small helpers

	private static JsonObject ok() {
		JsonObject r = new JsonObject();
		r.addProperty("resultcode", 0);
		return r;
	}

	static JsonObject error(int code, String desc) {
		JsonObject r = new JsonObject();
		r.addProperty("resultcode", 1);
		r.addProperty("errorcode", code);
		r.addProperty("errordesc", desc);
		return r;
	}

	private static JsonArray array(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static String str(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(JsonObject o, String key, int fallback) {
		JsonElement e = o.get(key);
		return e == null || e.isJsonNull() ? fallback : e.getAsInt();
	}

	private static long lng(Map<String, String> p, String key) {
		try {
			return Long.parseLong(nz(p.get(key)).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s;
	}
}
