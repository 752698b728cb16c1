/*
 * Stand-in, not the real update site: answers GET /rest/software/updates with the releases of the program,
 * newest first, as {"data":{"items":[{"code":..,"date":..,"name":..},..]}} (Util.getActualVersionFromSite takes
 * the last three characters of the first code).
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Releases: tab-separated file updates.tsv in the directory
 * named by system property standin.data (stubs/standin-data): code, release date (yyyy-MM-dd), name.
 */
public class UpdateSite implements HttpHandler {

	public static void register(HttpServer server) {
		server.createContext("/rest/software/updates", new UpdateSite());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			if (!"GET".equals(exchange.getRequestMethod()))
				throw new IllegalArgumentException("GET only");
			body = answer().toJSONString();
		} catch (Exception e) {
			status = 400;
			body = "{\"error\":\"" + JSONObject.escape(String.valueOf(e)) + "\"}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		try {
			out.write(bytes);
		} finally {
			exchange.close();
		}
	}

	@SuppressWarnings("unchecked")
	private static JSONObject answer() throws IOException {
		List<String[]> releases = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(System.getProperty("standin.data", "stubs/standin-data"), "updates.tsv").toPath(), Charset.forName("UTF-8")))
			if (!line.startsWith("#") && line.split("\t").length >= 3)
				releases.add(line.split("\t"));
		// newest first: the ISO dates compare as text
		Collections.sort(releases, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return b[1].compareTo(a[1]);
			}
		});
		JSONArray items = new JSONArray();
		for (String[] release : releases) {
			JSONObject item = new JSONObject();
			item.put("code", release[0]);
			item.put("date", release[1]);
			item.put("name", release[2]);
			items.add(item);
		}
		JSONObject data = new JSONObject();
		data.put("items", items);
		JSONObject answer = new JSONObject();
		answer.put("data", data);
		return answer;
	}
}
