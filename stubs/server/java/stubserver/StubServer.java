// Stand-in for the app's own server (its AjaxService JSON calls, attachment transfers and module-file downloads):
// a small HTTP server over in-memory state loaded from the classpath resource stubserver/seed.json.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Runs an HTTP JSON backend over in-memory maps: the constructor loads users, groups, workflows,
 * registered devices, common opinions and records from seed.json, then replays each seed record's
 * actions through workflow so its traces build up, and starts a JDK HttpServer on 127.0.0.1. Each
 * request goes through the synchronized handle, which sends AjaxService paths to rpc and other
 * paths, only with a known SESSION cookie, to attachment upload, check-in, download or .mfc
 * package download. Records are JsonObjects whose underscore fields (_AWAITERS, _HANDLERS,
 * _SENDER, _PREVWPID, _BY) hold workflow state that view strips before replying. Because handle is
 * synchronized, the shared maps and id counters are touched by one request at a time.
 */
public class StubServer {
	static final String NOT_LOGGED_IN = "未登录或登录信息已过期";
	/**
	 * Each row is the method name, the label written into trace STATE and ACTNAME, and the arrow
	 * appended to STATE; workflow uses row 0 for a method not listed.
	 */
	static final String[][] ACTIONS = {{"WFSubmit", "提交", "↓"}, {"WFReturn", "退回", "↑"}, {"WFPullback", "撤回", "↑"},
			{"WFDeliver", "转交", "→"}, {"WFDispatch", "调度", "→"}};

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private final HttpServer http;
	private final JsonObject seed;
	/** The folder whose *.mfc files are served as module packages; null serves none. */
	public File mfcDir;
	/**
	 * Keyed by UserId; login upper-cases the id before the lookup, so only upper-case seed ids can
	 * log in.
	 */
	private final Map<String, JsonObject> users = new LinkedHashMap<>();
	private final Map<String, JsonObject> groupsById = new HashMap<>();
	private final Map<String, JsonObject> workflows = new LinkedHashMap<>();
	/**
	 * The epIds allowed to log in; ZDSBBA2 adds to it.
	 */
	private final Set<String> devices = new LinkedHashSet<>();
	/**
	 * Token to UserId; entries are only added, so every token stays valid until the server stops.
	 */
	private final Map<String, String> sessions = new HashMap<>();
	/**
	 * Keyed by ID string; insertion order is the order GetInfoList and dbswCounts walk.
	 */
	private final Map<String, JsonObject> records = new LinkedHashMap<>();
	/**
	 * Keyed "WFID:WFINST", the same key trace() and the tracelog methods build.
	 */
	private final Map<String, JsonArray> traces = new HashMap<>();
	private final Map<String, JsonArray> cyyj = new HashMap<>();
	/**
	 * Group id to its file metadata entries; the bytes live in contents under each entry's FileId.
	 */
	private final Map<Integer, JsonArray> docGroups = new HashMap<>();
	private final Map<Integer, byte[]> contents = new HashMap<>();
	private final JsonArray moduleLog = new JsonArray();
	/**
	 * lastId is the highest numeric record ID seen, lastGroup the highest group id, lastFile the
	 * last FileId handed out.
	 */
	private int lastId, lastGroup, lastFile;

	private StubServer(int port) throws Exception {
		ClassLoader cl = StubServer.class.getClassLoader();
		// The resource must exist; without it the reader gets a null stream and the server never
		// starts.
		seed = JsonParser.parseReader(new InputStreamReader(cl.getResourceAsStream("stubserver/seed.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		URL mfc = cl.getResource("stubserver/mfc");
		// new File(URI) accepts only file: URIs, so the mfc folder is found when resources sit in
		// a plain directory.
		mfcDir = mfc == null ? null : new File(mfc.toURI());
		// The seed must hold every array and object named here; a missing one gives null and the
		// constructor fails.
		for (JsonElement e : seed.getAsJsonArray("Users")) users.put(str(e, "UserId"), e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("Groups")) groupsById.put(str(e, "GroupId"), e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("Workflows")) workflows.put(str(e, "WFID"), e.getAsJsonObject());
		for (JsonElement e : seed.getAsJsonArray("Devices")) devices.add(e.getAsString());
		for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("CYYJ").entrySet())
			cyyj.put(e.getKey(), e.getValue().getAsJsonArray());
		// Seed records are created and then moved through the workflow, so their traces are real ones.
		for (JsonElement e : seed.getAsJsonArray("Records")) {
			// The seed record's WFID must name a loaded workflow.
			JsonObject s = e.getAsJsonObject(), wf = workflows.get(str(s, "WFID"));
			// Passing the seed ID raises lastId to it, so records created later are numbered after
			// the seed ones.
			JsonObject r = create(wf, str(s, "Creator"), str(s, "ID"));
			r.add("TITLE", s.get("TITLE"));
			r.add("AMOUNT", s.get("AMOUNT"));
			for (JsonElement a : s.getAsJsonArray("Actions")) {
				// Copied so that adding sWFID and dWFINST leaves the seed untouched; the action
				// itself supplies Method, User, sNextWPID, sNextAwaiter and sCLYJ.
				JsonObject p = a.getAsJsonObject().deepCopy();
				p.addProperty("sWFID", str(r, "WFID"));
				p.addProperty("dWFINST", num(r, "WFINST"));
				// The result is ignored, so an action the user may not take leaves the record as
				// it was.
				workflow(wf, str(p, "Method"), p, str(p, "User"));
			}
		}
		// Port 0 binds a free port, which port() then reports.
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public static StubServer start(int port) throws Exception {
		return new StubServer(port);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8000);
		System.out.println("stub server on http://127.0.0.1:" + s.port() + "/");
	}

	// ---- HTTP ----

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			// Looked up before routing; null when there is no SESSION cookie or the token is
			// unknown.
			String user = sessions.get(cookie(ex));
			int i = path.indexOf("/AjaxService/");
			if (i >= 0) {
				// 13 is the length of "/AjaxService/"; for
				// ".../AjaxService/N_MISPRO/100208057.ashx/Login" call is [N_MISPRO,
				// 100208057.ashx, Login]. rpc does its own session check because Login and device
				// registration need none.
				rpc(ex, path.substring(i + 13).split("/"), user);
			} else if (user == null) {
				error(ex, NOT_LOGGED_IN, "System.Security.SecurityException");
			} else if (path.endsWith("/N_MODEL/Dialog/UploadFile.ashx")) {
				upload(ex, user);
			} else if (path.endsWith("/COMPONENTS/N_PUBLIC/DocumentUpLoad.aspx")) {
				checkIn(ex, user);
			} else if (path.endsWith("/N_WDJK/Download.ashx")) {
				Map<String, String> q = query(ex);
				// A missing GroupId or FileId makes parseInt throw, which the catch turns into a
				// 500.
				JsonObject f = findFile(Integer.parseInt(q.get("GroupId")), Integer.parseInt(q.get("FileId")));
				send(ex, f == null ? 404 : 200, "application/octet-stream", f == null ? new byte[0] : contents.get(num(f, "FileId")));
			} else if ((i = path.indexOf("/N_ANDROID/")) >= 0) {
				// 11 is the length of "/N_ANDROID/"; the rest must equal the name of a file listed
				// directly in mfcDir.
				File f = mfcFile(path.substring(i + 11));
				send(ex, f == null ? 404 : 200, "application/octet-stream", f == null ? new byte[0] : Files.readAllBytes(f.toPath()));
			} else {
				send(ex, 404, "text/plain; charset=utf-8", ("未知的地址：" + path).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			// Any exception becomes a 500 with the same Message/ExceptionType/StackTrace shape
			// that error() sends.
			StringWriter w = new StringWriter();
			e.printStackTrace(new PrintWriter(w));
			// String.valueOf because getMessage can be null.
			send(ex, 500, "application/json; charset=utf-8", gson.toJson(obj("Message", String.valueOf(e.getMessage()),
					"ExceptionType", e.getClass().getName(), "StackTrace", w.toString())).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String cookie(HttpExchange ex) {
		// Only the first Cookie header is read; a later SESSION= part inside it is ignored once
		// one matches.
		String c = ex.getRequestHeaders().getFirst("Cookie");
		if (c != null)
			for (String part : c.split(";"))
				if (part.trim().startsWith("SESSION=")) return part.trim().substring(8);
		return null;
	}

	private Map<String, String> query(HttpExchange ex) {
		Map<String, String> m = new HashMap<>();
		// Pairs without '=' or with an empty key are dropped, a repeated key keeps its last value,
		// and values are URL-decoded so '+' becomes a space.
		String q = ex.getRequestURI().getRawQuery();
		if (q != null)
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) m.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		return m;
	}

	private void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		// HttpServer reads -1 as "no body" and 0 as "chunked", so an empty body must be sent as
		// -1.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	private void reply(HttpExchange ex, Object value) throws IOException {
		// Always 200; gson writes a null value as JSON null.
		send(ex, 200, "application/json; charset=utf-8", gson.toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	private void error(HttpExchange ex, String message, String type) throws IOException {
		// Application errors go out as HTTP 500 with an empty StackTrace.
		send(ex, 500, "application/json; charset=utf-8",
				gson.toJson(obj("Message", message, "ExceptionType", type, "StackTrace", "")).getBytes(StandardCharsets.UTF_8));
	}

	// ---- JSON services: <Service>/<version>.ashx/<Method> ----

	private void rpc(HttpExchange ex, String[] call, String user) throws Exception {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		// A blank body becomes an empty object, so str and num read "" and 0 for every argument.
		JsonObject a = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
		// Drops ".ashx", e.g. "N_MISPRO/100208057/Login", so the switch keys ignore the extension.
		String key = String.join("/", call).replace(".ashx", "");
		if (key.equals("N_MISPRO/100208057/Login")) {
			login(ex, a);
			return;
		}
		if (key.equals("N_KZZX/100230030/ZDSBBA2")) { // reached after a refused login, so without a session
			// Any existing userId registers the epId, with no password check; the reply is a bare
			// JSON string in both cases.
			JsonObject u = users.get(str(a, "userId"));
			if (u != null) devices.add(str(a, "epId"));
			reply(ex, u == null ? "用户" + str(a, "userId") + "不存在，不能备案" : "设备" + str(a, "epId") + "已备案（" + str(a, "DESC") + "），请重新登录");
			return;
		}
		// Every method below needs a session.
		if (user == null) {
			error(ex, NOT_LOGGED_IN, "System.Security.SecurityException");
			return;
		}
		switch (key) {
			case "N_MISPRO/100208066/AppModuleLog":
				// Absent arguments are stored as JSON null; the log is only appended to.
				moduleLog.add(obj("UserId", user, "amId", a.get("amId"), "enter", a.get("enter"), "exit", a.get("exit")));
				reply(ex, true);
				return;
			case "N_MISPROAS/100209004/GetFileList":
				reply(ex, fileList());
				return;
			case "N_MISPROAS/100209102/GetBarCodeRules":
				reply(ex, seed.get("BarCodeRules"));
				return;
			case "N_SWZX/100238009/getDBSWCountList":
				reply(ex, dbswCounts(user));
				return;
			case "N_MODEL/100210066/GetNamedQueryList": {
				JsonArray names = new JsonArray();
				// Queries are grouped by class name; an unknown class gives an empty list.
				JsonArray q = seed.getAsJsonObject("NamedQueries").getAsJsonArray(str(a, "sNQCLASSNAME"));
				if (q != null) for (JsonElement e : q) names.add(str(e, "Name"));
				reply(ex, names);
				return;
			}
			case "N_MODEL/100210066/setWFRead": {
				JsonObject r = byWF(str(a, "sWFID"), num(a, "dWFINST"));
				if (r != null) r.addProperty("WFREAD", str(a, "sRead"));
				// Replies whether the instance was found.
				reply(ex, r != null);
				return;
			}
			case "N_WORKFLOW/100214008/getWFTracelogList":
			case "N_WORKFLOW/100214008/getWFTracelogWithCommentList": {
				JsonArray t = traces.get(str(a, "sWFID") + ":" + num(a, "dWFINST"));
				reply(ex, t == null ? new JsonArray() : t);
				return;
			}
			case "N_WORKFLOW/100214006/getCYYJList":
				// computeIfAbsent stores the new empty array, so a later addCYYJ appends to the
				// same list.
				reply(ex, cyyj.computeIfAbsent(user, k -> new JsonArray()));
				return;
			case "N_WORKFLOW/100214006/addCYYJ":
				cyyj.computeIfAbsent(user, k -> new JsonArray()).add(str(a, "sCYYJ"));
				reply(ex, true);
				return;
			case "N_WDJK/100212001/GetFilesInfoOnlyAttach": {
				// A missing groupId reads as 0, a group upload never creates, so it gives an empty
				// list.
				JsonArray g = docGroups.get(num(a, "groupId"));
				reply(ex, g == null ? new JsonArray() : g);
				return;
			}
		}
		// The first workflow in seed order whose Service and Version match handles the call; such
		// a key always has a third segment, which is the method name.
		for (JsonObject wf : workflows.values())
			if (call[0].equals(str(wf, "Service")) && key.startsWith(call[0] + "/" + str(wf, "Version") + "/")) {
				reply(ex, module(wf, call[2], a, user));
				return;
			}
		error(ex, "未知的服务方法：" + key, "System.InvalidOperationException");
	}

	private void login(HttpExchange ex, JsonObject a) throws IOException {
		// Missing fields read as ""; the password is compared as plain text.
		String userId = str(a, "userId").toUpperCase(), epId = str(a, "epId");
		JsonObject u = users.get(userId);
		// Credentials are checked before the device, so an unregistered device is reported only to
		// a user with the right password.
		String msg = u == null || !str(u, "Password").equals(str(a, "password")) ? "用户名或密码错误"
				: !devices.contains(epId) ? "设备" + epId + "未备案，请申请备案后再登录" : null;
		if (msg != null) {
			reply(ex, obj("Success", false, "ErrorMessage", msg));
			return;
		}
		// A fresh 32-hex-digit token per login; earlier sessions of the same user stay valid.
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, userId);
		ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + token + "; path=/");
		// Copied so removing Password does not touch the users map.
		JsonObject info = u.deepCopy();
		info.remove("Password");
		reply(ex, obj("Success", true, "ErrorMessage", "", "UserInfo", info, "Menu", seed.get("Menu"),
				"ServerDateTime", date(new Date()), "XTID", str(seed, "XTID"), "XTVer", seed.get("XTVer"), "UICSXT", seed.get("UICSXT"),
				"DWFBH", seed.get("DWFBH"), "QKLXX", seed.get("QKLXX"), "TermAliases", seed.get("TermAliases"),
				"UserOption", seed.get("UserOption"), "AuthorizedModules", seed.get("AuthorizedModules")));
	}

	private JsonArray fileList() throws Exception {
		JsonArray l = new JsonArray();
		// Matches .mfc in any letter case; with no folder the list is empty.
		File[] files = mfcDir == null ? null : mfcDir.listFiles((d, n) -> n.toLowerCase().endsWith(".mfc"));
		if (files != null)
			for (File f : files) {
				StringBuilder md5 = new StringBuilder();
				// A new digest per file over its whole content, written as lower-case hex.
				for (byte b : MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath())))
					md5.append(String.format("%02x", b));
				// Every file is offered as "toAdd"; FileVersion is its modification time as
				// yyyyMMddHHmmss.
				l.add(obj("Action", "toAdd", "Filename", f.getName(), "FileVersion",
						new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(f.lastModified())), "Length", f.length(),
						"LastModifyTime", date(new Date(f.lastModified())), "Md5Hash", md5.toString()));
			}
		return l;
	}

	private File mfcFile(String name) {
		File[] files = mfcDir == null ? null : mfcDir.listFiles();
		if (files != null)
			for (File f : files)
				if (f.getName().equals(name)) return f;
		return null;
	}

	private JsonArray dbswCounts(String user) {
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JsonObject r : records.values())
			if (awaits(r, user)) counts.merge(str(r, "WFID"), 1, Integer::sum);
		JsonArray l = new JsonArray();
		for (Map.Entry<String, Integer> c : counts.entrySet())
			l.add(obj("Count", c.getValue(), "MOBILEMDID", workflows.get(c.getKey()).get("MdId"), "WFID", c.getKey(),
					"XTID", str(seed, "XTID"), "YWID", c.getKey()));
		return l;
	}

	// ---- a module's record service ----

	private Object module(JsonObject wf, String method, JsonObject a, String user) {
		String wfid = str(wf, "WFID");
		switch (method) {
			case "GetInfoList": {
				// listMode -1 lists records the user awaits, -2 records the user has handled, -3 a
				// named query, any other value all records. startRow is 1-based and raised to at
				// least 1; pageSize 0 or less means no limit.
				int mode = num(a, "listMode"), start = Math.max(1, num(a, "startRow")), size = num(a, "pageSize");
				JsonObject match = null;
				// If listId names no query, match stays null and mode -3 lists nothing; a name
				// found in several classes uses the last one.
				if (mode == -3)
					for (Map.Entry<String, JsonElement> c : seed.getAsJsonObject("NamedQueries").entrySet())
						for (JsonElement q : c.getValue().getAsJsonArray())
							if (str(q, "Name").equals(str(a, "listId"))) match = q.getAsJsonObject().getAsJsonObject("Match");
				List<JsonObject> l = new ArrayList<>();
				for (JsonObject r : records.values()) {
					boolean in = mode == -1 ? awaits(r, user) : mode == -2 ? has(r, "_HANDLERS", user) : mode != -3;
					// A named query replaces the mode test: every Match field must equal the
					// record's field read as a string.
					if (match != null) {
						in = true;
						for (Map.Entry<String, JsonElement> m : match.entrySet())
							in &= str(r, m.getKey()).equals(m.getValue().getAsString());
					}
					if (in && wfid.equals(str(r, "WFID"))) l.add(r);
				}
				JsonArray infos = new JsonArray();
				// E.g. startRow 11, pageSize 10 and 25 matches give indexes 10 to 19, with
				// TotalInfos 25.
				for (int i = start - 1; i < l.size() && (size <= 0 || i < start - 1 + size); i++) infos.add(view(l.get(i), user));
				return obj("Infos", infos, "TotalInfos", l.size(), "CanInsert", true, "CanDeliver", true, "CanDispatch", true);
			}
			case "GetInfobyKey": {
				JsonObject r = records.get(str(a, "Key"));
				return r == null ? null : view(r, user);
			}
			case "GetInfobyWF": {
				JsonObject r = byWF(str(a, "sWFID"), num(a, "dWFINST"));
				return r == null ? null : view(r, user);
			}
			case "NewInfo": {
				// Not stored: ID "" and WFINST 0 until SaveInfo creates the record.
				JsonObject r = fresh(wf, user, "");
				r.addProperty("TITLE", "");
				r.addProperty("AMOUNT", 0);
				return view(r, user);
			}
			case "SaveInfo": {
				JsonObject in = a.getAsJsonObject("Info"), r = records.get(str(in, "ID"));
				// Refused when the title is blank, a given ID is unknown, or the user does not
				// await the stored record; an empty ID creates a new record.
				String err = str(in, "TITLE").trim().isEmpty() ? "标题不能为空"
						: !str(in, "ID").isEmpty() && r == null ? "记录不存在" : r != null && !awaits(r, user) ? "您不是当前待处理人，不能修改" : null;
				if (err != null) {
					in.add("StateMessage", obj("State", 2, "Message", err));
					// The error goes back on the submitted Info with State 2, not on a stored
					// record.
					return in;
				}
				if (r == null) r = create(wf, user, "");
				r.add("TITLE", in.get("TITLE"));
				// A missing AMOUNT is saved as 0.
				r.add("AMOUNT", in.has("AMOUNT") ? in.get("AMOUNT") : gson.toJsonTree(0));
				r.addProperty("DOCGRPID", num(in, "DOCGRPID"));
				r.addProperty("WHR", name(user));
				r.addProperty("WHRID", user);
				r.addProperty("WHSJ", timeFormat.format(new Date()));
				return view(r, user);
			}
			case "DeleteInfo": {
				JsonObject r = records.get(str(a, "Key"));
				// CanDelete holds only for the awaiter of a stored record still at its first step.
				String err = r == null ? "记录不存在" : !rights(r, user).get("CanDelete").getAsBoolean() ? "您没有删除此记录的权限" : null;
				if (err != null) return obj("State", 2, "Message", err);
				records.remove(str(a, "Key"));
				// The trace goes with the record; its attachment group and files stay in
				// docGroups.
				traces.remove(str(r, "WFID") + ":" + num(r, "WFINST"));
				return obj("State", 0, "Message", "");
			}
			case "WFSubmit":
			case "WFReturn":
			case "WFPullback":
			case "WFDeliver":
			case "WFDispatch":
				return workflow(wf, method, a, user);
		}
		// Unknown methods throw, which handle answers with a 500.
		throw new UnsupportedOperationException("未知的服务方法：" + str(wf, "Service") + "/" + method);
	}

	/** A record not stored yet, at the workflow's first step awaiting its creator. */
	private JsonObject fresh(JsonObject wf, String user, String id) {
		JsonObject first = step(wf, 0);
		// Id lists are wrapped in commas (",U1,") so has() matches whole ids; BZWPID "0010" is the
		// first step's standard id.
		return obj("ID", id, "WFID", str(wf, "WFID"), "WFINST", 0, "WPID", str(first, "WPID"), "WPNAME", str(first, "WPNAME"), "BZWPID", "0010",
				"WFAWAITER", name(user), "WFHANDLER", "", "WFREAD", "Y", "ACTNAME", "", "DOCGRPID", 0, "FJS", 0,
				"WHR", name(user), "WHRID", user, "WHSJ", timeFormat.format(new Date()),
				"_AWAITERS", "," + user + ",", "_HANDLERS", ",", "_SENDER", "", "_PREVWPID", "", "_BY", new JsonObject());
	}

	private JsonObject create(JsonObject wf, String user, String id) {
		// An empty id takes lastId + 1; ids must be numeric because parseInt keeps lastId the
		// maximum.
		if (id.isEmpty()) id = String.valueOf(lastId + 1);
		lastId = Math.max(lastId, Integer.parseInt(id));
		JsonObject r = fresh(wf, user, id);
		// The instance number is one past the highest of that workflow, e.g. instances 1 and 3
		// give 4.
		int inst = 0;
		for (JsonObject o : records.values())
			if (str(o, "WFID").equals(str(wf, "WFID"))) inst = Math.max(inst, num(o, "WFINST"));
		r.addProperty("WFINST", inst + 1);
		records.put(id, r);
		// The trace opens with an entry for the first step awaiting the creator.
		trace(r).add(traceEntry(str(r, "WPNAME"), name(user)));
		return r;
	}

	private JsonObject view(JsonObject r, String user) {
		JsonObject v = new JsonObject();
		for (Map.Entry<String, JsonElement> e : r.entrySet())
			if (!e.getKey().startsWith("_")) v.add(e.getKey(), e.getValue());
		JsonArray files = docGroups.get(num(r, "DOCGRPID"));
		// FJS is recounted from the group, overriding the stored value.
		v.addProperty("FJS", files == null ? 0 : files.size());
		v.add("WFRights", rights(r, user));
		v.add("StateMessage", obj("State", 0, "Message", ""));
		return v;
	}

	/** Rights go to the awaiter of an open step, with the step's field rights; pullback to the sender while nobody has handled it since. */
	private JsonObject rights(JsonObject r, String user) {
		JsonObject wf = workflows.get(str(r, "WFID"));
		// Ended records sit at "ZZZZ", so mine is false for them and their step is never read
		// here.
		int at = stepIndex(wf, str(r, "WPID"));
		boolean mine = awaits(r, user), first = at == 0;
		JsonElement fieldRights = mine ? step(wf, at).get("FieldRights") : null;
		// Return is barred at the first step, delete allowed only there and only for a stored
		// record, and deliver needs some other user on the current step.
		return obj("CanSubmit", mine, "CanReturn", mine && !first,
				"CanPullback", !mine && !ended(r) && user.equals(str(r, "_SENDER")),
				"CanDeliver", mine && stepUsers(wf, str(r, "WPID"), user, null).size() > 0, "CanDispatch", mine,
				"CanComment", mine, "CanEdit", mine, "CanDelete", mine && first && num(r, "WFINST") > 0,
				"FieldRights", fieldRights == null ? new JsonArray() : fieldRights);
	}

	// ---- workflow ----

	private JsonObject workflow(JsonObject wf, String method, JsonObject a, String user) {
		// The instance is found by WFID and WFINST, not by record ID.
		JsonObject r = byWF(str(a, "sWFID"), num(a, "dWFINST"));
		if (r == null) return obj("Success", false, "ErrorMessage", "流程实例不存在", "WFProcs", null);
		boolean pull = method.equals("WFPullback");
		// Pullback follows the rights rule; every other action needs the caller to await the
		// record.
		if (pull ? !rights(r, user).get("CanPullback").getAsBoolean() : !awaits(r, user))
			return obj("Success", false, "ErrorMessage", pull ? "流程已被处理或不是您发送的，不能撤回" : "您不是当前待处理人", "WFProcs", null);
		int cur = stepIndex(wf, str(r, "WPID"));
		// A pullback goes back to the step left last, with the caller as the only awaiter.
		String next = pull ? str(r, "_PREVWPID") : str(a, "sNextWPID");
		List<String> ids = new ArrayList<>(Arrays.asList(str(a, "sNextAwaiter").split(",")));
		// E.g. "A,,B," becomes [A, B].
		ids.removeIf(String::isEmpty);
		if (pull) ids = List.of(user);
		// "ZZZZ" ends the flow without awaiters; any other target needs both a step and at least
		// one awaiter.
		if (next.isEmpty() || !next.equals("ZZZZ") && ids.isEmpty()) {
			// No step or awaiter chosen yet: answer the candidate steps for the selection dialog.
			JsonArray procs = new JsonArray();
			// step() clamps its index, so at the last step a submit offers that step again; a
			// return preselects whoever handled the previous step, read from _BY; a deliver offers
			// the current step without the caller.
			if (method.equals("WFSubmit")) procs.add(candidate(wf, step(wf, cur + 1), "", null));
			else if (method.equals("WFReturn") && cur > 0)
				procs.add(candidate(wf, step(wf, cur - 1), "", str(r.getAsJsonObject("_BY"), str(step(wf, cur - 1), "WPID"))));
			else if (method.equals("WFDeliver")) procs.add(candidate(wf, step(wf, cur), user, null));
			else if (method.equals("WFDispatch"))
				for (JsonElement s : wf.getAsJsonArray("Steps")) procs.add(candidate(wf, s.getAsJsonObject(), "", null));
			return obj("Success", false, "ErrorMessage", procs.size() == 0 ? "没有可选择的下步事务" : "", "WFProcs", procs);
		}
		// Ending also needs a "ZZZZ" entry in Steps, or this lookup reports the step as missing.
		int to = stepIndex(wf, next);
		if (to < 0) return obj("Success", false, "ErrorMessage", "步骤" + next + "不存在", "WFProcs", null);
		String[] act = ACTIONS[0];
		for (String[] x : ACTIONS) if (x[0].equals(method)) act = x;
		String now = timeFormat.format(new Date()), opinion = str(a, "sCLYJ");
		// Every open trace entry (AEND empty) is closed with this action's time, user, label and
		// opinion.
		for (JsonElement e : trace(r)) {
			JsonObject t = e.getAsJsonObject();
			if (str(t, "AEND").isEmpty()) {
				t.addProperty("AEND", now);
				t.addProperty("AUSER", name(user));
				t.addProperty("STATE", act[1] + act[2]);
				t.addProperty("OPINION", opinion);
			}
		}
		if (method.equals("WFReturn")) {
			// Read before WPID and WPNAME are overwritten below, so LASTWPNAME is the step being
			// returned from.
			r.addProperty("RTIME", now);
			r.addProperty("LASTUSER", name(user));
			r.addProperty("LASTWPNAME", str(r, "WPNAME"));
			r.addProperty("OPINION", opinion);
		}
		// Records who handled the step being left, keyed by its WPID, before WPID changes; a later
		// return preselects this user.
		r.getAsJsonObject("_BY").addProperty(str(r, "WPID"), user);
		r.addProperty("_PREVWPID", str(r, "WPID"));
		// Cleared after a pullback, so the same move cannot be pulled back twice.
		r.addProperty("_SENDER", pull ? "" : user);
		if (!has(r, "_HANDLERS", user)) r.addProperty("_HANDLERS", str(r, "_HANDLERS") + user + ",");
		JsonObject s = step(wf, to);
		List<String> names = new ArrayList<>();
		for (String id : ids) names.add(name(id));
		boolean end = next.equals("ZZZZ");
		r.addProperty("ACTNAME", act[1] + (method.equals("WFReturn") ? "↑" : ""));
		r.addProperty("WPID", next);
		r.addProperty("WPNAME", str(s, "WPNAME"));
		// E.g. target index 2 gives "0030".
		r.addProperty("BZWPID", String.format("%04d", (to + 1) * 10)); // standard step ids 0010, 0020, … (Info.getFirstBZWPID)
		// At the end the awaiter list is emptied, so awaits() is false for everyone.
		r.addProperty("_AWAITERS", end ? "," : "," + String.join(",", ids) + ",");
		r.addProperty("WFAWAITER", end ? "" : String.join(",", names));
		r.addProperty("WFHANDLER", name(user));
		r.addProperty("WFREAD", end ? "Y" : "N");
		// A new entry for the target step; at the end it is closed at once.
		JsonObject t = traceEntry(str(s, "WPNAME"), r.get("WFAWAITER").getAsString());
		if (end) {
			t.addProperty("AEND", now);
			t.addProperty("AUSER", name(user));
		}
		trace(r).add(t);
		JsonArray awaiters = new JsonArray();
		for (String id : ids) awaiters.add(wfUser(id, false));
		// Myself tells the caller they await the new step; WFRights reflect the record after the
		// move.
		JsonObject proc = obj("WPID", next, "WPNAME", str(s, "WPNAME"), "Myself", ids.contains(user) && !end, "MustSign", false,
				"CurWP", true, "WFRights", rights(r, user), "WFUsers", end ? new JsonArray() : awaiters);
		JsonArray procs = new JsonArray();
		procs.add(proc);
		return obj("Success", true, "ErrorMessage", "", "WFProcs", procs);
	}

	private JsonObject candidate(JsonObject wf, JsonObject step, String exclude, String def) {
		JsonArray us = stepUsers(wf, str(step, "WPID"), exclude, def);
		// Candidates carry no rights and are not the current step.
		return obj("WPID", str(step, "WPID"), "WPNAME", str(step, "WPNAME"), "Myself", false, "MustSign", false,
				"CurWP", false, "WFRights", null, "WFUsers", us);
	}

	/** The step's users and groups as WorkFlowUser entries, leaving out exclude; def (or a sole entry) is preselected. */
	private JsonArray stepUsers(JsonObject wf, String wpid, String exclude, String def) {
		JsonArray l = new JsonArray();
		int i = stepIndex(wf, wpid);
		if (i < 0) return l;
		for (JsonElement e : step(wf, i).getAsJsonArray("Users")) {
			String id = e.getAsString();
			if (id.equals(exclude)) continue;
			// An id that names a group becomes a "G" entry holding its members, each minus
			// exclude.
			JsonObject g = groupsById.get(id);
			if (g == null) {
				l.add(wfUser(id, id.equals(def)));
			} else {
				JsonArray members = new JsonArray();
				for (JsonElement m : g.getAsJsonArray("Members"))
					if (!m.getAsString().equals(exclude)) members.add(wfUser(m.getAsString(), m.getAsString().equals(def)));
				l.add(obj("UserId", id, "UserName", str(g, "Name"), "WFUserType", "G", "Default", false, "Required", false,
						"Selected", false, "Expanded", false, "WFUsers", members));
			}
		}
		// Only a lone single-user entry is made default; a lone group is not.
		if (l.size() == 1 && str(l.get(0), "WFUserType").equals("U")) l.get(0).getAsJsonObject().addProperty("Default", true);
		return l;
	}

	private JsonObject wfUser(String id, boolean def) {
		return obj("UserId", id, "UserName", name(id), "WFUserType", "U", "Default", def, "Required", false,
				"Selected", false, "Expanded", false);
	}

	private JsonObject traceEntry(String wpmc, String awaiter) {
		// PBEGIN is the creation time; AEND stays "" until workflow closes the entry.
		return obj("WPMC", wpmc, "AEND", "", "AUSER", "", "AWAITER", awaiter, "STATE", "", "OPINION", "",
				"PBEGIN", timeFormat.format(new Date()), "PEND", "", "GRPID", "0", "FJS", "0", "SIGN", "", "TXRY", "", "OVERTME", "0");
	}

	private JsonArray trace(JsonObject r) {
		// Creates and stores the list on first use; WFINST never changes after create, so the key
		// is stable.
		return traces.computeIfAbsent(str(r, "WFID") + ":" + num(r, "WFINST"), k -> new JsonArray());
	}

	private JsonObject step(JsonObject wf, int i) {
		JsonArray steps = wf.getAsJsonArray("Steps");
		// Indexes past the end give the last step.
		return steps.get(Math.min(i, steps.size() - 1)).getAsJsonObject();
	}

	private int stepIndex(JsonObject wf, String wpid) {
		JsonArray steps = wf.getAsJsonArray("Steps");
		for (int i = 0; i < steps.size(); i++)
			if (str(steps.get(i), "WPID").equals(wpid)) return i;
		return -1;
	}

	private JsonObject byWF(String wfid, int inst) {
		for (JsonObject r : records.values())
			if (str(r, "WFID").equals(wfid) && num(r, "WFINST") == inst) return r;
		return null;
	}

	private boolean awaits(JsonObject r, String user) {
		// Ended records await no one.
		return !ended(r) && has(r, "_AWAITERS", user);
	}

	private boolean ended(JsonObject r) {
		return str(r, "WPID").equals("ZZZZ");
	}

	private boolean has(JsonObject r, String list, String user) {
		// E.g. ",AB," does not contain ",A,", so "A" is not taken for "AB".
		return str(r, list).contains("," + user + ",");
	}

	private String name(String user) {
		JsonObject u = users.get(user);
		// Unknown ids are shown as the id itself.
		return u == null ? user : str(u, "UserName");
	}

	// ---- attachments ----

	private void upload(HttpExchange ex, String user) throws IOException {
		Map<String, byte[]> p = parts(ex);
		String cmd = text(p, "Command");
		// DocGrpId must be a number; "" makes parseInt throw and the request gets a 500.
		int group = Integer.parseInt(text(p, "DocGrpId").trim());
		if (cmd.equals("UploadToFileServer")) {
			// 0 asks for a new group; a given id raises lastGroup, e.g. DocGrpId 7 with lastGroup
			// 2 makes the next new group 8.
			if (group == 0) group = ++lastGroup;
			lastGroup = Math.max(lastGroup, group);
			byte[] data = p.get("InputFile1");
			// A FileName part wins over the filename in InputFile1's header.
			String fileName = p.containsKey("FileName") ? text(p, "FileName") : text(p, "InputFile1.filename");
			contents.put(++lastFile, data);
			docGroups.computeIfAbsent(group, k -> new JsonArray()).add(obj("FileId", lastFile, "FileName", fileName,
					"FileSize", data.length, "GroupId", group, "WHR", name(user), "WHRID", user, "WHSJ", date(new Date())));
			// Run after the add, so the record's file count includes the new file.
			link(p, group);
			reply(ex, obj("Success", true, "ErrorMessage", "", "GroupId", group, "FileId", lastFile));
		} else if (cmd.equals("DeleteFileFromFileServer")) {
			JsonObject f = findFile(group, Integer.parseInt(text(p, "WJID").trim()));
			if (f != null) {
				docGroups.get(group).remove(f);
				contents.remove(num(f, "FileId"));
				link(p, group);
			}
			// FileId is always 0 in this reply.
			reply(ex, obj("Success", f != null, "ErrorMessage", f != null ? "" : "文件不存在", "GroupId", group, "FileId", 0));
		} else {
			error(ex, "未知的命令：" + cmd, "System.ArgumentException");
		}
	}

	/** Writes the group and its file count into the fields so named of the record of TableName (a workflow) that Condition (FIELD='value') names. */
	private void link(Map<String, byte[]> p, int group) {
		// Splits at the first '=' only: "ID='12'" gives field ID and value 12, with one leading
		// and one trailing quote stripped; no '=' links nothing.
		String[] c = text(p, "Condition").trim().split("=", 2);
		if (c.length < 2) return;
		String table = text(p, "TableName").trim(), field = c[0].trim(), value = c[1].trim().replaceAll("^'|'$", "");
		for (JsonObject r : records.values())
			if (str(r, "WFID").equals(table) && str(r, field).equals(value)) {
				r.addProperty(text(p, "DocGrpIdFieldName").trim(), group);
				// The count is the group's size after the change.
				r.addProperty(text(p, "FjsFieldName").trim(), docGroups.get(group).size());
			}
	}

	/** Replaces a file's content. The caller shows text.substring(15, text.indexOf("=errorMessage@")) on failure. */
	private void checkIn(HttpExchange ex, String user) throws IOException {
		Map<String, String> q = query(ex);
		Map<String, byte[]> p = parts(ex);
		JsonObject f = findFile(Integer.parseInt(q.get("GRPID")), Integer.parseInt(q.get("WJID")));
		String text;
		if (f == null || !p.containsKey("Filedata")) {
			// "UPLOAD-FAILED::" is 15 characters, so the reader's substring(15, …) yields just the
			// message; the success text has no such marker.
			text = "UPLOAD-FAILED::" + (f == null ? "文件不存在" : "没有上传的文件内容") + "=errorMessage@";
		} else {
			// Only the bytes, size and maintainer change; FileName stays as uploaded.
			contents.put(num(f, "FileId"), p.get("Filedata"));
			f.addProperty("FileSize", p.get("Filedata").length);
			f.addProperty("WHR", name(user));
			f.addProperty("WHRID", user);
			f.addProperty("WHSJ", date(new Date()));
			text = "文件已上传：" + str(f, "FileName");
		}
		send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject findFile(int group, int fileId) {
		JsonArray g = docGroups.get(group);
		if (g != null)
			for (JsonElement e : g)
				if (num(e, "FileId") == fileId) return e.getAsJsonObject();
		return null;
	}

	/**
	 * multipart/form-data by hand. A part's value normally ends with CRLF before the delimiter; the app's own form
	 * (whose file header leaves filename=" unclosed) writes the file bytes straight before it, so that part keeps
	 * its last bytes.
	 */
	private Map<String, byte[]> parts(HttpExchange ex) throws IOException {
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] b = ex.getRequestBody().readAllBytes();
		// The delimiter is "--" plus the boundary with quotes removed.
		byte[] delim = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.UTF_8);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.UTF_8);
		Map<String, byte[]> m = new HashMap<>();
		for (int i = indexOf(b, delim, 0), n; i >= 0; i = n) {
			// start skips the delimiter and its CRLF; head is the blank line ending the part
			// headers; n is the next delimiter, and the loop stops at the closing one, which has
			// none after it.
			int start = i + delim.length + 2, head = indexOf(b, blank, start);
			n = indexOf(b, delim, start);
			if (head < 0 || n < 0) break;
			String h = new String(b, start, head - start, StandardCharsets.UTF_8);
			int f = h.indexOf("filename=\""), end = n;
			// The file name runs to the first quote, CR or LF.
			String fileName = f < 0 ? null : h.substring(f + 10).split("[\"\r\n]")[0];
			boolean unquoted = f >= 0 && !h.substring(f + 10).contains("\"");
			// Needs at least two value bytes, so a part whose value is only CRLF yields an empty
			// value.
			if (!unquoted && end >= head + 6 && b[end - 2] == '\r' && b[end - 1] == '\n') end -= 2;
			// The first name="…" in the headers gives the key.
			String name = h.substring(h.indexOf("name=\"") + 6).split("\"")[0];
			// The value starts after the four bytes of the blank line.
			m.put(name, Arrays.copyOfRange(b, head + 4, end));
			if (fileName != null) m.put(name + ".filename", fileName.getBytes(StandardCharsets.UTF_8));
		}
		return m;
	}

	/**
	 * Plain byte search from from; -1 when s does not occur.
	 */
	private static int indexOf(byte[] b, byte[] s, int from) {
		outer:
		for (int i = from; i <= b.length - s.length; i++) {
			for (int j = 0; j < s.length; j++)
				if (b[i + j] != s[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static String text(Map<String, byte[]> p, String name) {
		byte[] v = p.get(name);
		// An absent part reads as "".
		return v == null ? "" : new String(v, StandardCharsets.UTF_8);
	}

	// ---- JSON helpers ----

	private JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		// Arguments alternate key and value; non-JSON values go through gson, so null becomes
		// JsonNull.
		for (int i = 0; i < kv.length; i += 2)
			o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : gson.toJsonTree(kv[i + 1]));
		return o;
	}

	private static String date(Date d) {
		// Milliseconds since the epoch in "/Date(ms)/" form.
		return "/Date(" + d.getTime() + ")/";
	}

	private static String str(JsonElement o, String key) {
		JsonElement e = o.getAsJsonObject().get(key);
		// A missing or null field reads as ""; numbers come back as text, e.g. 3 gives "3".
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int num(JsonElement o, String key) {
		JsonElement e = o.getAsJsonObject().get(key);
		// Missing, null or empty fields read as 0; other values are truncated, e.g. "12.7" gives
		// 12.
		return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : (int) e.getAsDouble();
	}
}
