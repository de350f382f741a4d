/*
 * Routes each request by path: /files/ returns bytes stored by register, /face/get_verify reads
 * and /face/register adds or replaces the verify records keyed userid_angle, /api dispatches on
 * the method parameter after checking the fields METHODS lists, and any other path gets 404.
 * Parameters come from the query plus a form or multipart body, the latter split on its boundary
 * with file parts kept as raw bytes. State lives in memory only: opening a message through
 * getInformationById marks it read for search's state field, and answers saved by
 * addExamAnswerCache give CountingPointsAnswers its my_point.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the school's web service, which cannot be had here: a small HTTP server on
 * 127.0.0.1 that answers the app's face and api calls from seed.json beside it and from what
 * clients sent (uploads, read marks, answers). Start: SchoolServer [port] (0 = any free port).
 */
public class SchoolServer {
	/**
	 * Each method with the fields it needs.
	 */
	private static final String[] METHODS = {"getNewDepart", "searchInformationByInput userid depart title page pageCount",
			"getInformationById id userid", "addExamAnswerCache examId examPaperId stuansers",
			"CountingPointsAnswers examId examPaperId"};

	private final JsonObject seed;
	private final Map<String, JsonObject> verify = new HashMap<String, JsonObject>();
	/**
	 * userid_id of each message a user has opened.
	 */
	private final Set<String> readNews = new HashSet<String>();
	private final Map<String, String> answers = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final HttpServer http;

	public SchoolServer(int port) throws IOException {
		seed = JsonParser.parseReader(new InputStreamReader(SchoolServer.class.getResourceAsStream("seed.json"),
				StandardCharsets.UTF_8)).getAsJsonObject();
		for (JsonElement record : seed.getAsJsonArray("verify")) {
			JsonObject object = record.getAsJsonObject();
			verify.put(object.get("userid").getAsString() + "_" + object.get("ri_imagesangle").getAsString(), object);
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				byte[] body;
				if (path.startsWith("/files/")) {
					body = files.get(path.substring("/files/".length()));
				} else {
					Map<String, Object> params = params(exchange);
					JsonObject answer = path.equals("/face/get_verify") ? getVerify(params)
							: path.equals("/face/register") ? register(params)
							: path.equals("/api") ? api(params) : null;
					body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
				}
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) {
					exchange.getResponseBody().write(body);
				}
				exchange.close();
			}
		});
		http.start();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException {
		SchoolServer server = new SchoolServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("school server on http://127.0.0.1:" + server.port() + "/");
	}

	private JsonObject getVerify(Map<String, Object> params) {
		JsonObject record = verify.get(params.get("userid") + "_" + params.get("direction"));
		if (record == null) {
			return result("nodata", "暂无采集记录");
		}
		JsonObject answer = result("success", null);
		answer.addProperty("URI", "127.0.0.1:" + port() + "/files");
		JsonArray data = new JsonArray();
		data.add(record);
		answer.add("data", data);
		return answer;
	}

	private JsonObject register(Map<String, Object> params) {
		Object image = params.get("imagefile");
		if (!(image instanceof byte[]) || params.get("direction") == null || "".equals(params.get("userid"))
				|| params.get("userid") == null) {
			return result("error", "上传失败:缺少照片或参数");
		}
		String name = params.get("userid") + "_" + params.get("direction") + "_" + System.nanoTime() + ".jpg";
		files.put(name, (byte[]) image);
		JsonObject record = new JsonObject();
		record.addProperty("userid", (String) params.get("userid"));
		record.addProperty("ri_imagesangle", Integer.parseInt((String) params.get("direction")));
		record.addProperty("ri_state", 0);
		record.addProperty("ri_imagesurl", name);
		verify.put(params.get("userid") + "_" + params.get("direction"), record);
		return result("success", "上传成功");
	}

	private JsonObject api(Map<String, Object> params) {
		String method = (String) params.get("method");
		String[] fields = null;
		for (String known : METHODS) {
			fields = known.split(" ")[0].equals(method) ? known.split(" ") : fields;
		}
		if (fields == null) {
			return result("error", "未知的方法:" + method);
		}
		for (int i = 1; i < fields.length; i++) {
			if (params.get(fields[i]) == null) {
				return result("error", "缺少参数:" + fields[i]);
			}
		}
		JsonObject answer = result("success", null);
		if (method.equals("getNewDepart")) {
			answer.add("data", seed.get("departs"));
		} else if (method.equals("searchInformationByInput")) {
			answer.add("data", search(params));
		} else if (method.equals("getInformationById")) {
			for (JsonElement element : seed.getAsJsonArray("news")) {
				JsonObject news = element.getAsJsonObject();
				if (news.get("id").getAsString().equals(params.get("id"))) {
					readNews.add(params.get("userid") + "_" + params.get("id"));
					answer.add("data", item(news, "title", "releaseTime", "releaseDepart", "content"));
					return answer;
				}
			}
			return result("error", "该信息不存在");
		} else {
			String key = params.get("examId") + "_" + params.get("examPaperId");
			if (method.equals("addExamAnswerCache")) {
				answers.put(key, (String) params.get("stuansers"));
			} else if (answers.containsKey(key)) {
				answer.add("my_point", JsonParser.parseString(answers.get(key)).getAsJsonObject().get("my_point"));
			} else {
				return result("error", "没有该考试的答卷");
			}
		}
		return answer;
	}

	/**
	 * The user's messages of one department (all when empty) whose title holds the given text,
	 * newest first, one page of pageCount.
	 */
	private JsonArray search(Map<String, Object> params) {
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement element : seed.getAsJsonArray("news")) {
			JsonObject news = element.getAsJsonObject();
			String depart = (String) params.get("depart");
			if ((depart.isEmpty() || depart.equals(news.get("releaseDepart").getAsString()))
					&& news.get("title").getAsString().contains((String) params.get("title"))) {
				found.add(news);
			}
		}
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return b.get("releaseTime").getAsString().compareTo(a.get("releaseTime").getAsString());
			}
		});
		int pageCount = Integer.parseInt((String) params.get("pageCount"));
		int from = (Integer.parseInt((String) params.get("page")) - 1) * pageCount;
		JsonArray page = new JsonArray();
		for (int i = Math.max(from, 0); i < Math.min(from + pageCount, found.size()); i++) {
			JsonObject row = item(found.get(i), "id", "title", "releaseTime", "releaseDepart");
			row.addProperty("state", readNews.contains(params.get("userid") + "_" + row.get("id").getAsString()) ? "1" : "0");
			page.add(row);
		}
		return page;
	}

	/**
	 * The named fields of a message, with its department's name in place of its code.
	 */
	private JsonObject item(JsonObject news, String... fields) {
		JsonObject row = new JsonObject();
		for (String field : fields) {
			row.add(field, news.get(field));
		}
		for (JsonElement depart : seed.getAsJsonArray("departs")) {
			if (depart.getAsJsonObject().get("dwdm").equals(news.get("releaseDepart"))) {
				row.add("releaseDepart", depart.getAsJsonObject().get("dwbzmc"));
			}
		}
		return row;
	}

	private static JsonObject result(String code, String content) {
		JsonObject object = new JsonObject();
		object.addProperty("code", code);
		if (content != null) {
			object.addProperty("content", content);
		}
		return object;
	}

	/**
	 * The query's and the body's fields: text as String, a multipart file part as byte[].
	 */
	private static Map<String, Object> params(HttpExchange exchange) throws IOException {
		Map<String, Object> params = new HashMap<String, Object>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = Pattern.compile("boundary=(.+)").matcher(type);
		if (boundary.find()) {
			for (String part : body.split("--" + Pattern.quote(boundary.group(1)))) {
				int split = part.indexOf("\r\n\r\n");
				Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (split < 0 || !name.find() || name.start() > split) {
					continue;
				}
				byte[] value = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
				params.put(name.group(1), part.substring(0, split).contains("filename=")
						? value : new String(value, StandardCharsets.UTF_8));
			}
		} else {
			query = query == null ? body : query + "&" + body;
		}
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2) {
				params.put(URLDecoder.decode(keyValue[0], "UTF-8"), URLDecoder.decode(keyValue[1], "UTF-8"));
			}
		}
		return params;
	}
}
