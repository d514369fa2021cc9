/*
 * Stand-in of the retail chain's supplier web service, which can't be had here (see
 * ../shared/web-service.md). A small HTTP server that answers the app's web methods from
 * stubs/data.json and the request; read marks, sent messages and sessions live in memory.
 * Run alone: mvn -B -q test-compile exec:java [-Dstub.port=8089]; the tests start it in-process.
 */
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sz.help.SafeHelper;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.UUID;

public class SupplierService implements HttpHandler {
	private final JsonObject data;
	private final Map<String, String> sessions = new HashMap<>();
	private HttpServer server;

	public SupplierService(String dataFile) throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.getInteger("stub.port", 8089);
		new SupplierService(System.getProperty("stub.data", "stubs/data.json")).start(port);
		System.out.println("Supplier web service stand-in on http://127.0.0.1:" + port + "/");
	}

	public void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String method = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> params = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		String payload;
		synchronized (this) {
			payload = answer(method, params);
		}
		byte[] reply;
		if (payload == null) {
			reply = ("Unknown web method " + method).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(500, reply.length);
		} else {
			String escaped = payload.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n<string xmlns=\"http://tempuri.org/\">"
					+ escaped + "</string>").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, reply.length);
		}
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** The payload of a web method's reply, "-1" for an unknown session, null for an unknown method. */
	String answer(String method, Map<String, String> p) {
		if (method.equals("Login")) {
			return login(p.get("userId"), p.getOrDefault("pwd", ""));
		}
		String user = sessions.get(p.get("responseid"));
		if (user == null) {
			return "-1";
		}
		switch (method) {
		case "GetDeptNames": {
			JsonArray depts = new JsonArray();
			for (JsonElement dept : data.getAsJsonArray("depts")) {
				JsonObject row = new JsonObject();
				row.add("fdeptname", dept);
				depts.add(row);
			}
			return depts.toString();
		}
		case "IsCheckSheet":
			return "[" + (unread(user).size() > 0) + "]";
		case "GetSheetByType":
			return unread(user).toString();
		case "GetUnOrder":
			return sheets("orders", "fmoneyamt", user, p);
		case "GetReturnMain":
			return sheets("returns", "fmoneyamt", user, p);
		case "GetCheck":
			return sheets("checks", "moneyamt", user, p);
		case "GetUnOrderdetail":
			return lines(read("orders", "forderid", p.get("orderid"), user));
		case "GetReturndetail":
			return lines(read("returns", "forderid", p.get("orderid"), user));
		case "GetCheckdetail":
			return lines(read("checks", "checkid", p.get("orderid"), user));
		case "GetPayoff":
			return sheets("payoffs", null, user, p);
		case "GetPayoffdetail": {
			JsonObject payoff = read("payoffs", "payoffid", p.get("payoffid"), user);
			return payoff == null ? "[]" : payoff.getAsJsonArray("items").toString();
		}
		case "GetSale":
			return sales(user, p);
		case "GetSaleDetail":
			return saleDetail(user, p);
		case "GetStock":
			return stock(user, p);
		case "GetMessage": {
			List<JsonObject> received = new ArrayList<>();
			for (JsonElement e : data.getAsJsonArray("messages")) {
				if (str(e.getAsJsonObject(), "receiveuserid").equals(user)) {
					received.add(message(e.getAsJsonObject()));
				}
			}
			received.sort(Comparator.comparing((JsonObject m) -> str(m, "createtime"))
					.thenComparing(m -> m.get("messageid").getAsInt()).reversed());
			received.forEach(m -> m.addProperty("rowscount", received.size()));
			return array(page(received, p, 50)).toString();
		}
		case "GetMessageDetail": {
			JsonObject message = find("messages", "messageid", p.get("messageid"));
			if (message == null || !str(message, "receiveuserid").equals(user)) {
				return "[]";
			}
			message.addProperty("fandroidstatus", 1);
			return "[" + message(message) + "]";
		}
		case "SendMsg":
			return send(user, p);
		case "GetUsers": {
			JsonArray users = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("users")) {
				if (!str(e.getAsJsonObject(), "fuserid").equals(user)) {
					JsonObject row = new JsonObject();
					row.addProperty("fuserid", str(e.getAsJsonObject(), "fuserid"));
					row.addProperty("fusername", str(e.getAsJsonObject(), "fusername"));
					row.addProperty("ischeck", "0");
					users.add(row);
				}
			}
			return users.toString();
		}
		default:
			return null;
		}
	}

	/** The sheet kinds: their lists, the home grid's words for them, its intent actions and sheet types. */
	private static final String[][] KINDS = { { "orders", "我的订单", "UnOrderActivity", "order" },
			{ "returns", "退货通知单", "UnOrderActivity", "returnmain" }, { "checks", "我的验收单", "CheckActivity", "check" },
			{ "payoffs", "我的账务", "PayoffActivity", "payoff" } };

	/** One row per sheet kind in which the supplier has unread sheets, with their count. */
	private JsonArray unread(String user) {
		JsonArray sheets = new JsonArray();
		for (String[] kind : KINDS) {
			int count = 0;
			for (JsonElement e : data.getAsJsonArray(kind[0])) {
				JsonObject sheet = e.getAsJsonObject();
				if (str(sheet, "supplier").equals(user) && sheet.get("fandroidstatus").getAsInt() == 0) {
					count++;
				}
			}
			if (count > 0) {
				JsonObject row = new JsonObject();
				row.addProperty("sheetname", kind[1]);
				row.addProperty("rowscount", count);
				row.addProperty("activity", kind[2]);
				row.addProperty("type", kind[3]);
				sheets.add(row);
			}
		}
		return sheets;
	}

	private String login(String userId, String pwd) {
		JsonObject user = find("users", "fuserid", userId);
		if (user == null || !SafeHelper.UserAsc(str(user, "password")).equals(pwd)) {
			return "[]";
		}
		String key = UUID.randomUUID().toString();
		sessions.put(key, userId);
		JsonObject row = new JsonObject();
		for (String field : new String[] { "fuserid", "fusername", "fmarkname" }) {
			row.addProperty(field, str(user, field));
		}
		row.addProperty("responseid", key);
		return "[" + row + "]";
	}

	/** The supplier's sheets of a kind that pass the list filters, with their sums (moneyField) and line counts. */
	private String sheets(String kind, String moneyField, String user, Map<String, String> p) {
		JsonArray rows = new JsonArray();
		for (JsonElement e : data.getAsJsonArray(kind)) {
			JsonObject row = e.getAsJsonObject().deepCopy();
			if (!str(row, "supplier").equals(user)) {
				continue;
			}
			row.remove("supplier");
			JsonArray lines = row.remove(row.has("lines") ? "lines" : "items").getAsJsonArray();
			if (moneyField != null) {
				row.addProperty(moneyField, amount(lines));
			}
			row.addProperty("rowscount", lines.size());
			if (listed(row, p)) {
				rows.add(row);
			}
		}
		return rows.toString();
	}

	/** The supplier's sheet with that id, which becomes read; null when there is none. */
	private JsonObject read(String kind, String idField, String id, String user) {
		for (JsonElement e : data.getAsJsonArray(kind)) {
			JsonObject sheet = e.getAsJsonObject();
			if (str(sheet, idField).equals(id) && str(sheet, "supplier").equals(user)) {
				sheet.addProperty("fandroidstatus", 1);
				return sheet;
			}
		}
		return null;
	}

	/** A sheet's lines with their products. */
	private String lines(JsonObject sheet) {
		JsonArray rows = new JsonArray();
		if (sheet != null) {
			for (JsonElement e : sheet.getAsJsonArray("lines")) {
				JsonObject line = e.getAsJsonObject();
				JsonObject product = find("products", "fcomid", str(line, "fcomid"));
				JsonObject row = new JsonObject();
				for (String field : new String[] { "fcomid", "fbarcode", "fcomname", "funit", "fstandards", "fpackage" }) {
					row.addProperty(field, str(product, field));
				}
				row.add("fquantity", line.get("fquantity"));
				row.add("fprice", line.get("fprice"));
				rows.add(row);
			}
		}
		return rows.toString();
	}

	/** The supplier's products with the keyword, by id. */
	private Map<String, JsonObject> products(String user, String keyword) {
		Map<String, JsonObject> products = new TreeMap<>();
		for (JsonElement e : data.getAsJsonArray("products")) {
			JsonObject product = e.getAsJsonObject();
			JsonObject row = new JsonObject();
			for (String field : new String[] { "fcomid", "fbarcode", "fcomname", "funit", "fstandards", "ftrademark", "saletype" }) {
				row.addProperty(field, str(product, field));
			}
			if (str(product, "supplier").equals(user) && hasKeyword(row, keyword)) {
				products.put(str(product, "fcomid"), row);
			}
		}
		return products;
	}

	/** Sales in range summed per product: SUMMARY--stock--PAGE, or SUMMARY alone. */
	private String sales(String user, Map<String, String> p) {
		Map<String, JsonObject> products = products(user, p.getOrDefault("keyword", ""));
		Map<String, JsonObject> sold = new TreeMap<>();
		JsonObject summary = new JsonObject();
		for (JsonElement e : data.getAsJsonArray("sales")) {
			JsonObject sale = e.getAsJsonObject();
			JsonObject product = products.get(str(sale, "fcomid"));
			if (product != null && inRange(str(sale, "saledate"), p) && inDept(str(sale, "deptname"), p)) {
				JsonObject row = sold.computeIfAbsent(str(sale, "fcomid"), id -> product.deepCopy());
				for (String field : new String[] { "quantity", "subcost", "subsale" }) {
					add(row, field, sale);
					add(summary, field, sale);
				}
			}
		}
		summary.addProperty("rowscount", sold.size());
		return "[" + summary + "]" + (sold.isEmpty() ? "" : "--stock--" + array(page(sold.values(), p, 20)));
	}

	/** A product's sales in range per branch and day. */
	private String saleDetail(String user, Map<String, String> p) {
		Map<String, JsonObject> days = new TreeMap<>();
		if (products(user, "").containsKey(p.get("comid"))) {
			for (JsonElement e : data.getAsJsonArray("sales")) {
				JsonObject sale = e.getAsJsonObject();
				if (str(sale, "fcomid").equals(p.get("comid")) && inRange(str(sale, "saledate"), p)
						&& inDept(str(sale, "deptname"), p)) {
					JsonObject row = days.computeIfAbsent(str(sale, "saledate") + str(sale, "deptname"), day -> new JsonObject());
					row.addProperty("deptname", str(sale, "deptname"));
					row.addProperty("saledate", str(sale, "saledate"));
					for (String field : new String[] { "quantity", "subcost", "subsale" }) {
						add(row, field, sale);
					}
				}
			}
		}
		return array(days.values()).toString();
	}

	/** Stock summed per product: SUMMARY--stock--PAGE--stock--DETAILS (the page's products per branch), or SUMMARY alone. */
	private String stock(String user, Map<String, String> p) {
		Map<String, JsonObject> products = products(user, p.getOrDefault("keyword", ""));
		Map<String, JsonObject> stocked = new TreeMap<>();
		List<JsonObject> branches = new ArrayList<>();
		JsonObject summary = new JsonObject();
		for (JsonElement e : data.getAsJsonArray("stock")) {
			JsonObject branch = e.getAsJsonObject().deepCopy();
			JsonObject product = products.get(str(branch, "fcomid"));
			if (product != null && inDept(str(branch, "deptname"), p)) {
				branch.addProperty("totalmoney", round(branch.get("quantity").getAsDouble() * branch.get("avgprice").getAsDouble()));
				branches.add(branch);
				JsonObject row = stocked.computeIfAbsent(str(branch, "fcomid"), id -> product.deepCopy());
				for (String field : new String[] { "quantity", "totalmoney" }) {
					add(row, field, branch);
					add(summary, field, branch);
				}
				row.addProperty("avgprice", round(row.get("totalmoney").getAsDouble() / row.get("quantity").getAsDouble()));
			}
		}
		summary.addProperty("rowscount", stocked.size());
		if (stocked.isEmpty()) {
			return "[" + summary + "]";
		}
		List<JsonObject> page = page(stocked.values(), p, 20);
		JsonArray details = new JsonArray();
		for (JsonObject branch : branches) {
			if (page.contains(stocked.get(str(branch, "fcomid")))) {
				details.add(branch);
			}
		}
		return "[" + summary + "]--stock--" + array(page) + "--stock--" + details;
	}

	/** A message as the app reads it, with its sender's name. */
	private JsonObject message(JsonObject stored) {
		JsonObject row = stored.deepCopy();
		row.remove("receiveuserid");
		row.addProperty("username", str(find("users", "fuserid", str(stored, "senderuserid")), "fusername"));
		return row;
	}

	/** Stores one message to each known recipient; replies the new messages' ids. */
	private String send(String user, Map<String, String> p) {
		JsonArray messages = data.getAsJsonArray("messages");
		JsonArray ids = new JsonArray();
		for (String receiver : p.getOrDefault("receiveuserids", "").split(",")) {
			if (find("users", "fuserid", receiver.trim()) != null) {
				JsonObject message = new JsonObject();
				message.addProperty("messageid", messages.get(messages.size() - 1).getAsJsonObject().get("messageid").getAsInt() + 1);
				message.addProperty("senderuserid", user);
				message.addProperty("receiveuserid", receiver.trim());
				message.addProperty("title", p.getOrDefault("title", ""));
				message.addProperty("messagetext", p.getOrDefault("messagetext", ""));
				message.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
				message.addProperty("annex", 0);
				message.addProperty("fandroidstatus", 0);
				messages.add(message);
				ids.add(message.get("messageid"));
			}
		}
		return ids.toString();
	}

	/** The rows of the page pageindex (0-based), size rows a page. */
	private static List<JsonObject> page(Collection<JsonObject> rows, Map<String, String> p, int size) {
		int from = Integer.parseInt(p.getOrDefault("pageindex", "0")) * size;
		return rows.stream().skip(from).limit(size).collect(Collectors.toList());
	}

	private static JsonArray array(Collection<JsonObject> rows) {
		JsonArray array = new JsonArray();
		rows.forEach(array::add);
		return array;
	}

	/** Adds the source's value of the field to the row's. */
	private static void add(JsonObject row, String field, JsonObject source) {
		row.addProperty(field, round((row.has(field) ? row.get(field).getAsDouble() : 0) + source.get(field).getAsDouble()));
	}

	/** The list filters: dates, keyword, read status, branch and check type. */
	private static boolean listed(JsonObject row, Map<String, String> p) {
		String status = p.getOrDefault("status", "");
		String checktype = p.getOrDefault("checktype", "");
		int read = row.get("fandroidstatus").getAsInt();
		return inRange(str(row, row.has("fmakedate") ? "fmakedate" : "makedate"), p)
				&& hasKeyword(row, p.getOrDefault("keyword", ""))
				&& !(status.equals("未读") && read != 0) && !(status.equals("已读") && read == 0)
				&& inDept(str(row, row.has("fdeptname") ? "fdeptname" : "deptname"), p)
				&& (checktype.isEmpty() || str(row, "checktype").equals(checktype));
	}

	static boolean inDept(String dept, Map<String, String> p) {
		return p.getOrDefault("deptname", "").isEmpty() || p.get("deptname").equals(dept);
	}

	/** begindate and enddate are yyyyMMdd, "" for no bound; date is yyyy-MM-dd[ time]. */
	static boolean inRange(String date, Map<String, String> p) {
		String day = date.replace("-", "").substring(0, 8);
		String begin = p.getOrDefault("begindate", "");
		String end = p.getOrDefault("enddate", "");
		return (begin.isEmpty() || day.compareTo(begin) >= 0) && (end.isEmpty() || day.compareTo(end) <= 0);
	}

	/** The keyword is found in one of the row's ids, names, barcode, trademark or remark. */
	static boolean hasKeyword(JsonObject row, String keyword) {
		if (keyword.isEmpty()) {
			return true;
		}
		for (Map.Entry<String, JsonElement> field : row.entrySet()) {
			if (field.getKey().matches(".*(id|name|barcode|trademark|remark)")
					&& field.getValue().getAsString().contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	private static double amount(JsonArray lines) {
		double sum = 0;
		for (JsonElement line : lines) {
			sum += line.getAsJsonObject().get("fquantity").getAsDouble()
					* line.getAsJsonObject().get("fprice").getAsDouble();
		}
		return round(sum);
	}

	static double round(double value) {
		return Math.round(value * 100) / 100.0;
	}

	private JsonObject find(String list, String field, String value) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (str(e.getAsJsonObject(), field).equals(value)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	static String str(JsonObject row, String field) {
		return row.has(field) ? row.get(field).getAsString() : "";
	}
}
